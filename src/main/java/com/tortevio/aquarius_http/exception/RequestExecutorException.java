package com.tortevio.aquarius_http.exception;

/**
 * Generic exception when executing a request against the server.
 */
public class RequestExecutorException extends Exception {

    public RequestExecutorException(String msg) {
        super(msg);
    }

    public RequestExecutorException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
