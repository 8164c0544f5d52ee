/*
 * Checked exception a ResponseStreamConverter throws when it cannot build an object from a
 * response stream.
 */
package com.tortevio.aquarius.net.evo;

public class ResponseStreamConverterException extends Exception {
    public ResponseStreamConverterException(String message) {
        super(message);
    }

    public ResponseStreamConverterException(String message, Throwable caught) {
        super(message, caught);
    }
}
