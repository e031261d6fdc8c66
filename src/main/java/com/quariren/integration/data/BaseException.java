package com.quariren.integration.data;

import org.springframework.http.HttpStatus;

/**
 * Business error answered by ExceptionsHandler with its message and its code (400 when none is set).
 */
public class BaseException extends RuntimeException {

    private HttpStatus code;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public HttpStatus getCode() {
        return code;
    }

    public BaseException setCode(HttpStatus code) {
        this.code = code;
        return this;
    }
}
