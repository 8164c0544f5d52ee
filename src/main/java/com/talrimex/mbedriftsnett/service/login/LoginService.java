/*
 * Registers the user with the server in one of two ways: by network identity over a non-HTTPS
 * connection, or by username and password over the regular connection. Both send a GET, pass the
 * returned security token to the settings through onAuthenticated, and wrap the response in a
 * LoginResult. The token is handed over before the status is examined, so callers must check
 * LoginResult.getStatus to learn whether login succeeded.
 */
package com.talrimex.mbedriftsnett.service.login;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.push.MBRequestExecutor;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponse;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.NonHTTPSConnectionConfig;

public class LoginService {
    private static final String PATH_REGISTER_USING_NETWORK = "rest/subscription/register";
    private static final String PATH_REGISTER_WITH_USERNAME = "rest/subscription/registerWithUsername";
    private final AndroidSettings settings;

    public LoginService(AndroidSettings settings) {
        this.settings = settings;
    }

    public LoginResult loginUsingNetwork() throws RequestExecutorException {
        Request request = createLoginRequest();

        // Network login uses NonHTTPSConnectionConfig; every other request in these services uses
        // ConnectionConfig.
        MBRequestExecutor requestExecutor = RequestExecutorFactory.create(new NonHTTPSConnectionConfig(settings));
        TRegistrationResponse response = (TRegistrationResponse) requestExecutor.execute(request);
        // This runs whatever the returned status is, so the response token is stored even for an
        // error status.
        settings.onAuthenticated(response.SecurityToken);
        return new LoginResult(response);
    }

    public LoginResult login(String username, String password) throws RequestExecutorException {
        // The username is saved before the request, so it stays saved even if the request throws.
        settings.setLoginUsername(username);
        Request request = createLoginRequest(username, password);
        MBRequestExecutor requestExecutor = RequestExecutorFactory.create(new ConnectionConfig(settings));
        TRegistrationResponse response = (TRegistrationResponse) requestExecutor.execute(request);
        settings.onAuthenticated(response.SecurityToken);
        return new LoginResult(response);
    }

    private Request createLoginRequest(String username, String password) {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(PATH_REGISTER_WITH_USERNAME);
        // Username and password are sent as query parameters of the GET request.
        request.addParam("username", username);
        request.addParam("password", password);
        return request;
    }

    private Request createLoginRequest() {
        Request request = new Request();
        request.setMethod(Request.Method.GET);
        request.setPath(PATH_REGISTER_USING_NETWORK);
        return request;
    }
}
