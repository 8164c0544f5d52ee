package com.tortevio.aquarius.net.evo;

/**
 * Thrown when an error occurs on the service side, that is, HTTP status 500 occurs.
 */
public class ServerErrorException extends RequestExecutorException {
    public ServerErrorException() {
        super("Got 500 internal server error.");
    }
}
