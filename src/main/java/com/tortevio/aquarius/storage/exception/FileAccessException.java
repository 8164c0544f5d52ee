/*
 * Signals a failure reading or writing a storage file; JsonFileDao wraps its IOExceptions in it,
 * and each constructor hands its message and cause straight to DataAccessException.
 */
package com.tortevio.aquarius.storage.exception;

public class FileAccessException extends DataAccessException {

    public FileAccessException() {
        super();
    }

    public FileAccessException(String detailMessage) {
        super(detailMessage);
    }

    public FileAccessException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FileAccessException(Throwable throwable) {
        super(throwable);
    }
}
