package com.tortevio.aquarius_http.exception;

/**
 * Exception that represents the service error when we successfully receive a 200 OK response
 * from the server, yet we see a service error.
 */
public class ServiceErrorException extends RequestExecutorException {

    private final Object result;

    public ServiceErrorException(String msg, Object result) {
        super(msg);
        this.result = result;
    }

    public ServiceErrorException(String msg) {
        super(msg);
        this.result = null;
    }

    public Object getResult() {
        return result;
    }
}
