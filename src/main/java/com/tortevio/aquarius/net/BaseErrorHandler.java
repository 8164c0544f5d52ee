package com.tortevio.aquarius.net;

import android.content.Context;

/**
 * Custom error handler should extend this class.
 */
public abstract class BaseErrorHandler implements ErrorHandler {

    protected Context context;

    public BaseErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * If the implementing class finds unknown error types,
     * it can ask the super-class to handle the error.
     *
     * @param error the error object
     */
    @Override
    public void handleError(Object error) {
        /**
         * If the super-class was not able to handle this error
         * either (or there is no super-class implemented by the programmer),
         * it SHOULD throw an exception.
         */
        throw new UnhandledErrorException("Error handler chain did not handle error.");
    }
}
