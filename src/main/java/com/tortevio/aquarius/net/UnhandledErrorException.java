package com.tortevio.aquarius.net;

/**
 * The purpose of this exception is to be thrown in
 * case the registered custom error handler does not
 * know what to do with a specific error.
 *
 */
public class UnhandledErrorException extends RuntimeException {
    public UnhandledErrorException(String reason) {
        super(reason);
    }
}
