/*
 * Unchecked, so callers need not declare it; the four constructors match RuntimeException's and
 * keep an optional message and cause.
 */
package com.tortevio.aquarius.storage.exception;

/**
 * Reading or writing stored data failed.
 */
public class DataAccessException extends RuntimeException {

    public DataAccessException() {
        super();
    }

    public DataAccessException(String msg) {
        super(msg);
    }

    public DataAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DataAccessException(Throwable cause) {
        super(cause);
    }
}
