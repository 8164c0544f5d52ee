package com.tortevio.aquarius_http.exception;

import java.io.IOException;

/**
 * Exception that gets thrown when there is an issue with unmarshalling.
 */
public class UnmarshalException extends IOException {

    public UnmarshalException() {
    }

    public UnmarshalException(String message) {
        super(message);
    }
}
