package com.tortevio.aquarius_http;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;

import java.lang.reflect.Type;

/**
 * Interface for the executor that takes a Request object and executes it against an HTTP server.
 * This doesn't return an OkHttp Response object but rather an object of type T as return value.
 * The execute method throws an Exception if handling any part of the execution fails.
 */
public interface RequestExecutor<T> {

    /**
     * Execute the given request against an HTTP server defined in the current environment,
     * using the specified conversion strategy for the result.
     *
     * @param request Request to send to server.
     * @param outputClazz Type of output to expect from the server.
     * @return Result of the request, as returned by the server, converted to the output type.
     * @throws RequestExecutorException
     */
    public T execute(Request request, Type outputClazz) throws RequestExecutorException;

}
