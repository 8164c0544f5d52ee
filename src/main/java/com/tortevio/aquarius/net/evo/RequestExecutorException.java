package com.tortevio.aquarius.net.evo;

/**
 * Thrown on errors while executing an request.
 */
public class RequestExecutorException extends Exception {
    public RequestExecutorException(String msg) {
        super(msg);
    }

    public RequestExecutorException(String msg, Throwable caught) {
        super(msg, caught);
    }
}
