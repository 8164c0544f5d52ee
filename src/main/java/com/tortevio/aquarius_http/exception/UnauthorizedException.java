package com.tortevio.aquarius_http.exception;

/**
 * The server refused the request: the token is missing, expired or the subscription needs activation.
 */
public class UnauthorizedException extends RequestExecutorException {

    public UnauthorizedException(String msg) {
        super(msg);
    }
}
