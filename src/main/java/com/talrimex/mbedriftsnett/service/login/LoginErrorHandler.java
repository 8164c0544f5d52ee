/*
 * Routes service errors for login: a LoginResult goes to the login callback, and anything else
 * falls through to the superclass's Android error handling.
 */
package com.talrimex.mbedriftsnett.service.login;

import android.content.Context;

import com.talrimex.mbedriftsnett.AndroidErrorHandler;

public class LoginErrorHandler extends AndroidErrorHandler {

    private LoginErrorHandlerCallback callback;

    public LoginErrorHandler(Context context, LoginErrorHandlerCallback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void handleError(Object serviceError) {
        if (!handleLoginServiceError(serviceError)) {
            super.handleError(serviceError);
        }
    }

    /**
     * Returns true when the error was a LoginResult handed to the callback, so handleError skips
     * the default path; returns false for anything else, null included.
     */
    private boolean handleLoginServiceError(Object serviceError) {
        boolean wasLoginResult = serviceError instanceof LoginResult;
        if (wasLoginResult) {
            LoginResult result = (LoginResult) serviceError;
            callback.handleLoginServiceError(result);
        }
        return wasLoginResult;
    }
}
