/*
 * Robolectric tests for the network error path: real requests go to the test server and the
 * exception type thrown for each server condition is checked. The server's behaviour is switched
 * through flags on the shared State, which are reset after each case so later calls see a normal
 * server. call() stores a token as the authenticated one, issues one GET and returns the exception
 * it raises. The second test feeds ErrorHandler exceptions with various causes and reads the
 * wording from the latest toast.
 */
package com.talrimex.mbedriftsnett.network;

import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.push.ServiceUnavailableException;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** How the server's answers become exceptions, and how the error handler words them. */
@RunWith(RobolectricTestRunner.class)
public class ErrorMappingTest {

    @Rule
    public AppHarness app = new AppHarness();

    /**
     * Returns the RequestExecutorException raised by a GET to self-status made with token. fail()
     * aborts if nothing was thrown; the return after it only satisfies the compiler.
     */
    private RequestExecutorException call(String token) {
        AndroidSettings settings = AndroidSettings.getInstance(app());
        settings.onAuthenticated(token);
        try {
            RequestExecutorFactory.create(new ConnectionConfig(settings))
                    .execute(RequestUtils.createGetRequest("rest/phase2/configuration/self-status"));
        } catch (RequestExecutorException e) {
            return e;
        }
        fail("no exception");
        return null;
    }

    @Test
    public void statusCodesAndErrorDocumentsBecomeExceptions() {
        State state = app.state();
        // A valid token for the main user, reused by the later cases once each server flag is set.
        String token = state.issueToken(state.mainUser());
        assertTrue(call("unknown-token") instanceof UnauthorizedException);
        // A token issued for user "94567890" is refused just like an unknown token.
        assertTrue(call(state.issueToken(state.user("94567890"))) instanceof UnauthorizedException);

        // While serviceUnavailable is set, the same call with the valid token yields
        // ServiceUnavailableException; the flag is cleared right after.
        state.serviceUnavailable = true;
        assertTrue(call(token) instanceof ServiceUnavailableException);
        state.serviceUnavailable = false;

        state.forceUpgradeUrl = "http://127.0.0.1/app.apk";
        RequestExecutorException upgrade = call(token);
        // The cast throws ClassCastException, failing the test, unless the exception is an
        // OutdatedProtocolVersionException; its upgrade URL must be the one the server sent.
        assertEquals("http://127.0.0.1/app.apk", ((OutdatedProtocolVersionException) upgrade).getUpgradeURL());
        state.forceUpgradeUrl = null;

        // The valid token is stored again before requesting an endpoint the server does not have,
        // which must give InvalidResponseException.
        AndroidSettings.getInstance(app()).onAuthenticated(token);
        try {
            RequestExecutorFactory.create(new ConnectionConfig(AndroidSettings.getInstance(app())))
                    .execute(RequestUtils.createGetRequest("rest/no-such-endpoint"));
            fail("no exception");
        } catch (RequestExecutorException e) {
            assertTrue(e instanceof InvalidResponseException);
        }
    }

    @Test
    public void errorHandlerWordsTheCause() {
        ErrorHandler handler = new ErrorHandler(app());
        // Each row pairs a cause, wrapped in a RequestExecutorException, with the string the toast
        // must show; a null cause must give unknown_error.
        Object[][] cases = {
                {new UnknownHostException(), R.string.error_unknown_host},
                {new SocketTimeoutException(), R.string.error_timeout},
                {new IOException(), R.string.communication_error},
                {new InvalidResponseException("bad"), R.string.error_server},
                {null, R.string.unknown_error},
        };
        for (Object[] c : cases) {
            handler.handleError(new RequestExecutorException("failed", (Throwable) c[0]));
            assertEquals(app().getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        // ServiceUnavailableException is worded as server_error, unlike the causes in the table
        // above.
        handler.handleError(new ServiceUnavailableException(null));
        assertEquals(app().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }
}
