package com.tortevio.aquarius.net.evo;

/**
 * Thrown when the service reports an error, optionally carrying the received result.
 */
public class ServiceErrorException extends RequestExecutorException {

    private final Object result;

    public ServiceErrorException(String errorMessage, Object result) {
        super(errorMessage);
        this.result = result;
    }

    public ServiceErrorException(String errorMessage) {
        super(errorMessage);
        result = null;
    }

    public Object getResult() {
        return result;
    }
}
