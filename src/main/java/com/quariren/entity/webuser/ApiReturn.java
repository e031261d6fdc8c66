/*
 * Wraps a response message of any type with an int code, which defaults to 0; both setters can be
 * chained.
 */
package com.quariren.entity.webuser;

public class ApiReturn<T> {
    private T message;
    private int code;

    public T getMessage() {
        return message;
    }

    /**
     * The unchecked cast returns this same instance retyped as ApiReturn<R>, so setMessage can
     * change the message type in the middle of a chain.
     */
    @SuppressWarnings("unchecked")
    public <R> ApiReturn<R> setMessage(R message) {
        ((ApiReturn<R>) this).message = message;
        return (ApiReturn<R>) this;
    }

    public int getCode() {
        return code;
    }

    public ApiReturn<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public ApiReturn() {
    }

    public ApiReturn(T message, int code) {
        this.message = message;
        this.code = code;
    }
}
