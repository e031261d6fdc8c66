/*
 * Result wrapper passed between processing steps, holding a numeric outcome code, a response code,
 * a message and a payload. The build factories create instances, and isSuccess tests the code
 * against SuccessCode. handledWith hands the whole wrapper to an IExecHandler, which returns the
 * next wrapper, possibly with a different payload type.
 */
package com.quariren.model.thirdapi;

import com.quariren.service.thirdapi.IExecHandler;

public class HandlerStream<T> {

    /**
     * These are public and non-final, and isSuccess reads SuccessCode at call time.
     */
    public static Integer SuccessCode = 1;
    public static Integer ErrorCode = 0;

    private Integer code;

    /**
     * Set only by the four-argument build; the three-argument build leaves it null.
     */
    private String respCode;

    private String msg;

    private T data;

    /**
     * Delegates entirely to the handler, which decides what to do with a failed stream.
     */
    public <R> HandlerStream<R> handledWith(IExecHandler<T, R> execHandler) {
        return execHandler.handle(this);
    }

    public boolean isSuccess() {
        // A null code counts as failure.
        return this.code!=null && this.code.intValue() == SuccessCode;
    }

    public static <C> HandlerStream<C> build(Integer code, String msg, C data) {
        HandlerStream<C> handlerStream = new HandlerStream<C>();
        handlerStream.setCode(code);
        handlerStream.setMsg(msg);
        handlerStream.setData(data);
        return handlerStream;
    }

    /**
     * Same as the three-argument build, plus respCode.
     */
    public static <C> HandlerStream<C> build(Integer code, String msg, C data, String respCode) {
        HandlerStream<C> handlerStream = new HandlerStream<C>();
        handlerStream.setCode(code);
        handlerStream.setMsg(msg);
        handlerStream.setData(data);
        handlerStream.setRespCode(respCode);
        return handlerStream;
    }

    public Integer getCode() {
        return code;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }
}
