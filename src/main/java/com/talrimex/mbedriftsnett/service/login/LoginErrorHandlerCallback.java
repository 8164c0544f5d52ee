/*
 * Receives login errors that LoginErrorHandler recognized as LoginResult objects.
 */
package com.talrimex.mbedriftsnett.service.login;

public interface LoginErrorHandlerCallback {
    void handleLoginServiceError(LoginResult serviceError);
}
