/*
 * Contract for a step that maps a HandlerStream of T to one of R.
 */
package com.quariren.service.thirdapi;

import com.quariren.model.thirdapi.HandlerStream;

public interface IExecHandler<T, R> {

    HandlerStream<R> handle(HandlerStream<T> handlerStream);

    HandlerStream<R> catchErr();
}
