package com.tortevio.aquarius.net.evo;

import org.apache.http.StatusLine;

/**
 * Thrown when an invalid response was received. For example, the HTTP status code is unsupported.
 */
public class InvalidResponseException extends RequestExecutorException {

    public InvalidResponseException(StatusLine statusLine) {
        super("Invalid response, got: "+ toMessage(statusLine));
    }

    private static String toMessage(StatusLine statusLine) {
        return statusLine == null ? "null" : statusLine.toString();
    }
}
