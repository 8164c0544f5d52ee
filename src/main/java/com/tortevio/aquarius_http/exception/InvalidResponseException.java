package com.tortevio.aquarius_http.exception;

/**
 * Exception for cases where the response is considered invalid.
 */
public class InvalidResponseException extends RequestExecutorException {

    public InvalidResponseException(String msg) {
        super(msg);
    }

}
