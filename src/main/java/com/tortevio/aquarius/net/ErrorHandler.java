/*
 * Contract taking an untyped error object; implementations decide how to handle it.
 */
package com.tortevio.aquarius.net;

public interface ErrorHandler {
    void handleError(Object error);
}
