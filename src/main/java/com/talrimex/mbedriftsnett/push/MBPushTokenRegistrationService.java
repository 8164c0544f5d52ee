/*
 * Sends a push token to the backend as a POST request whose token travels as a request parameter
 * rather than a body. Each call builds a fresh executor from the current settings. The executor's
 * result is handed to handleResponse, which only logs an error object and never rethrows it.
 * Failures reach the caller only as a RequestExecutorException thrown by the executor itself.
 */
package com.talrimex.mbedriftsnett.push;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.push.generic.PushTokenRegistrationService;
import com.talrimex.mbedriftsnett.transport.TErrorResponse;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

/**
 * Push token registration that uses the Aquarius RequestExecutor.
 */
public class MBPushTokenRegistrationService implements PushTokenRegistrationService {
    private static final String END_POINT = "rest/pushnotification/reg";
    private Settings settings;

    public MBPushTokenRegistrationService(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void registerPushToken(String pushToken) throws RequestExecutorException {
        Request request = createRequest(pushToken);
        // A new ConnectionConfig and executor are built per call, so changed settings take effect
        // on the next registration.
        Object response = RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request, LoginActivity.class);
        handleResponse(response);
    }

    private void handleResponse(Object response) throws RequestExecutorException {
        // Any other response, including null, is ignored and the method returns normally.
        if (response instanceof TErrorResponse) {
            TErrorResponse errorResponse = (TErrorResponse) response;
            Log logger = new Log();
            logger.d(errorResponse.message);
        }
    }

    private Request createRequest(String pushToken) {
        // The body is null; the token is added as a param, which MBRequestExecutor.getUrl encodes
        // into the query string.
        Request request = RequestUtils.createPostRequest(END_POINT, null);
        request.addParam("pushToken", pushToken);
        return request;
    }
}
