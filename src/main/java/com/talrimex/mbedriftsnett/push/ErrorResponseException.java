/*
 * Carries a service error code together with its message, so a server-reported failure can be
 * thrown.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius_http.exception.RequestExecutorException;

@SuppressWarnings("serial")
class ErrorResponseException extends RequestExecutorException {
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String code;

    public ErrorResponseException(String message) { super(message); }

    public ErrorResponseException(String code, String message) {
        super(message);
        this.code = code;
    }
}
