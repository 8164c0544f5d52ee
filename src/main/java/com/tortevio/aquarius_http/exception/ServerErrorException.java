package com.tortevio.aquarius_http.exception;

/**
 * Exception that represents the server error when things happen on the server-side.
 */
public class ServerErrorException extends RequestExecutorException {

    public ServerErrorException(String msg) {
        super(msg);
    }

}
