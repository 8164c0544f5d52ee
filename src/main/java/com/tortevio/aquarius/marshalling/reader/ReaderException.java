/*
 * Checked exception carrying a message and the failure it wraps.
 */
package com.tortevio.aquarius.marshalling.reader;

public class ReaderException extends Exception {

    public ReaderException(String message, Throwable caught) {
        super(message, caught);
    }
}
