package com.tortevio.aquarius.net;

/**
 * Responsible for:
 * <ul>
 * <li>serializing HTTP request asynchronously
 * <li>executing HTTP request asynchronously
 * <li>deserializing HTTP response asynchronously
 * <li>calling its callback
 * </ul>
 */
public interface AsyncClient {

    /**
     * Builds an asynchronous HTTP request without starting it.
     * You may check details interface's implementation.
     *
     * @param request  specification along which to build HTTP request
     * @param callback callback which will be called after sending HTTP request
     *                 and receiving response
     * @return handle to asynchronous request.
     */
    AsyncRequest create(Request request, TaskCallback callback);

    AsyncRequest execute(Request request, TaskCallback taskCallback);

    ErrorHandler getErrorHandler();
}
