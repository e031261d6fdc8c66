/*
 * Spring routes exceptions thrown by controllers here, and the handlers turn them into a
 * ResponseEntity whose ApiReturn body carries the exception message and a status. Spring picks the
 * most specific matching handler, so BaseException and its subtypes go to the first handler and
 * everything else goes to the second. isUnknowError marks Spring's binding, validation and
 * argument-conversion exceptions as client errors. The first handler uses that result only to
 * choose the log level. The second uses it to choose between HTTP 500 and 400.
 */
package com.quariren.exception.advice;

import com.quariren.entity.webuser.ApiReturn;
import com.quariren.integration.data.BaseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@ControllerAdvice
public class ExceptionsHandler {
    private Logger logger = LoggerFactory.getLogger(ExceptionsHandler.class);

    @ExceptionHandler(value = BaseException.class)
    public ResponseEntity<ApiReturn<String>> baseExceptionHandler(BaseException e){
        boolean isError = isUnknowError(e);
        if(isError){
            logger.error("Unknow Excpetion, error info: {}",e.getMessage(),e);
        }else{
            logger.warn("BaseException, warn info: {}",e.getMessage(),e);
        }
        // A BaseException without a code is answered with 400, and the body's status always equals
        // the HTTP status sent.
        HttpStatus status = e.getCode() == null ? HttpStatus.BAD_REQUEST : e.getCode();
        return new ResponseEntity<>(new ApiReturn<>(e.getMessage(), status.value()), status);
    }

    @ExceptionHandler(value = Exception.class)
    public ResponseEntity<ApiReturn<String>> exceptionHandler(Exception e){

        logger.error("Unknow Exception Happened, error info: {}",e.getMessage(),e);
        // The body status is fixed at 400 even when the HTTP status is 500, so a
        // NullPointerException yields HTTP 500 with 400 inside the body.
        return new ResponseEntity<>(new ApiReturn<>(e.getMessage(), 400), isUnknowError(e) ? HttpStatus.INTERNAL_SERVER_ERROR:HttpStatus.BAD_REQUEST);
    }
    /**
     * 判断是否为未知异常
     */
    private boolean isUnknowError(Throwable throwable){
        // These three Spring types come from a bad request, such as a missing parameter, a failed
        // @Valid check or an unconvertible argument, so they count as known client errors.
        if(throwable instanceof ServletRequestBindingException
                || throwable instanceof MethodArgumentNotValidException
                || throwable instanceof MethodArgumentTypeMismatchException
        ){
            return false;
        }
        return true;
    }
}
