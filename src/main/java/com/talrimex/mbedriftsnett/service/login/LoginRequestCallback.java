/*
 * Turns the response to a login request into a LoginResult, stores its token in the settings on
 * success and tells the login listener the outcome. On failure the listener is told first, then
 * the error handler gets the result.
 */
package com.talrimex.mbedriftsnett.service.login;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponse;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

public class LoginRequestCallback extends DefaultTaskCallback {

    private final LoginServiceCallBack callback;
    final private AndroidSettings settings;

    public LoginRequestCallback(ErrorHandler errorHandler, AndroidSettings settings, LoginServiceCallBack callback) {
        super(errorHandler);
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ServiceResult serviceResult) {
        // The cast assumes createServiceResult produced a LoginResult; any other result type
        // throws ClassCastException here.
        LoginResult result = (LoginResult) serviceResult;
        // The token is saved before loginOk, so the listener can rely on the settings already
        // holding it.
        settings.onAuthenticated(result.getToken());
        callback.loginOk();
    }

    @Override
    public void onFailure(ServiceResult serviceResult) {
        callback.loginFailed();
        errorHandler.handleError(serviceResult);

    }

    @Override
    public ServiceResult createServiceResult(AsyncHttpResponse response) {
        if (response.getResult() instanceof TRegistrationResponse) {
            return new LoginResult((TRegistrationResponse) response.getResult());
        } else {
            return super.createServiceResult(response);
        }
    }
}
