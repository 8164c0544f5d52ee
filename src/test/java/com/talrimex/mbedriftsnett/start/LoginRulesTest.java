/*
 * Tests for sign-in rules. The first test calls LoginService directly against the harness state
 * and checks the status each registration answer maps to, along with whether a token is stored
 * afterwards. The second test makes the network refuse the subscriber and checks that the login
 * screen falls back to its form.
 */
package com.talrimex.mbedriftsnett.start;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.service.login.LoginResult;
import com.talrimex.mbedriftsnett.service.login.LoginService;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules sign-in rests on: registration answers mapped to results, the token kept only on success. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * The rule field is named app, unlike the static app() that returns the application context.
     */
    @Rule
    public AppHarness app = new AppHarness();

    @Test
    public void registrationAnswersMapToResults() throws Exception {
        AndroidSettings settings = AndroidSettings.getInstance(app());
        LoginService service = new LoginService(settings);
        State.User user = app.state().mainUser();

        // A wrong password maps to ERROR_LOGIN_FAILED and stores no token.
        assertEquals(LoginResult.Status.ERROR_LOGIN_FAILED, service.login(user.username, "wrong").getStatus());
        assertFalse(settings.hasToken());
        // An empty password maps to UNKNOWN, not to the failed-login status.
        assertEquals(LoginResult.Status.UNKNOWN, service.login(user.username, "").getStatus());
        // A number the harness knows but that has no subscription maps to its own error.
        assertEquals(LoginResult.Status.ERROR_NO_SUBSCRIPTION, service.login("93456789", "Berg2024").getStatus());
        assertEquals(LoginResult.Status.OK, service.login(user.username, user.password).getStatus());
        assertTrue(settings.hasToken());
        // A successful login stores both the token and the username.
        assertEquals(user.username, settings.getLoginUsername());

        app.state().networkSubscriber = null;
        // With no network subscriber, the network login maps to the network-only error.
        assertEquals(LoginResult.Status.ERROR_TELENOR_ONLY, service.loginUsingNetwork().getStatus());
        // The token stored by the earlier successful login is gone after this refusal.
        assertFalse(settings.hasToken());
    }

    /** A network login that is refused falls back to the password form. */
    @Test
    public void refusedNetworkLoginShowsTheForm() {
        app.state().networkSubscriber = null;
        // Mobile data is needed for the app to try a network login at all.
        AppHarness.useNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity login = AppHarness.acceptTerms(AppHarness.launch());
        AppHarness.waitUntil(() -> login.findViewById(R.id.login_input_layout).isShown());
    }
}
