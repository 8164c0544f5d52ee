/*
 * Robolectric end-to-end tests of start-up and sign-in, driven through AppHarness: launch,
 * acceptTerms, typeLogin, and waitUntil paired with peekNext to watch for the next started
 * activity. The harness state is read afterwards to check recorded logins, tokens, push
 * registrations and requests. Each test sets its preconditions before the screen that uses them:
 * the network type before launch, the upgrade URL before login, and the device fields before
 * accepting terms. resolveAndFollow checks app links through the package manager and the activity
 * each link starts.
 */
package com.talrimex.mbedriftsnett.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.StartupActivity;
import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.status.ChangeQueueStatusActivity;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.tortevio.aquarius.upgrade.UpgradeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.acceptTerms;
import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.launch;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.peekNext;
import static com.talrimex.mbedriftsnett.testing.AppHarness.typeLogin;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs S4, S5, S7, S9, S17, S18, S19: signing in, the stored configuration, push, upgrade, battery reminder, links. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public AppHarness app = new AppHarness();

    /** S4: on the mobile network the subscriber is logged in without a form, and the main screen opens. */
    @Test
    public void mobileNetworkLogsInAutomatically() {
        // Mobile data must be set before launch for the automatic login to be attempted.
        AppHarness.useNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity login = acceptTerms(launch());
        // Waits until the main screen is queued to start.
        waitUntil(() -> MainActivity.class.getName().equals(peekNext()));
        State.User subscriber = app.state().networkUser();
        // The stored token must be the one the harness gave the network subscriber.
        assertEquals(app.state().tokenOf(subscriber), AndroidSettings.getInstance(login).getToken());
        // The first recorded login must use the network method.
        assertEquals("network", app.state().logins.get(0).method);
    }

    /** S5: an empty field keeps the button off; a wrong password shows the error; the right one opens the main screen. */
    @Test
    public void passwordLoginShowsErrorsThenSignsIn() {
        Activity login = acceptTerms(launch());
        State.User user = app.state().mainUser();
        ((TextInputLayout) login.findViewById(R.id.login_edittext_username_layout)).getEditText().setText(user.username);
        assertFalse(login.findViewById(R.id.login_btn_login).isEnabled());

        typeLogin(login, user.username, "wrong-password");
        TextView error = login.findViewById(R.id.login_input_error_view);
        waitUntil(() -> error.isShown());
        assertEquals(login.getString(R.string.login_error_password_mismatch), error.getText().toString());
        // After a wrong password, no activity has been started.
        assertTrue(peekNext() == null);

        typeLogin(login, user.username, user.password);
        waitUntil(() -> MainActivity.class.getName().equals(peekNext()));
        assertTrue(login.isFinishing());
    }

    /** S7 and S9: the configuration is stored after login and fetched again when stale; the push token is registered. */
    @Test
    public void configurationIsStoredAndRefreshedAndPushTokenRegistered() {
        MainActivity main = app.signIn();
        // The configuration must be persisted, not only held in memory.
        Configuration configuration = ConfigurationPersistor.getConfiguration(main);
        assertNotNull(configuration);
        // Push registration runs asynchronously, so the test waits for it.
        waitUntil(() -> !app.state().pushTokens.isEmpty());
        assertEquals(app.state().mainUser().username, app.state().pushTokens.get(0).username);

        // Counts the GET requests for all-settings made so far, so a later refetch shows up as an
        // increase.
        long fetches = countRequests("all-settings");
        // Setting the last update time to 0 in the default preferences file makes the stored
        // configuration look stale.
        main.getSharedPreferences(main.getPackageName() + "_preferences", 0).edit()
                .putLong("KEY_CONFIGURATION_UPDATE_TIME", 0).commit();
        // A new MainActivity sees the stale time and fetches the configuration again.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> countRequests("all-settings") > fetches);
    }

    /** S17: a server that demands an upgrade sends the user to the upgrade screen with the download address. */
    @Test
    public void forcedUpgradeOpensTheUpgradeScreen() {
        Activity login = acceptTerms(launch());
        // The upgrade URL is set before the password login, so the login's answer demands the
        // upgrade.
        app.state().forceUpgradeUrl = app.server().url() + "/app.apk";
        State.User user = app.state().mainUser();
        typeLogin(login, user.username, user.password);
        waitUntil(() -> UpgradeActivity.class.getName().equals(peekNext()));
        UpgradeActivity upgrade = next(login);
        ProgressBar progress = upgrade.findViewById(com.tortevio.aquarius.R.id.upgrade_progress);
        // The download progress is determinate and runs from 0 to 100.
        assertFalse(progress.isIndeterminate());
        assertEquals(100, progress.getMax());
    }

    /** S18: a Samsung phone on Android 5.1.1 gets the battery reminder once. */
    @Test
    public void samsungBatteryReminderShowsOnce() {
        // The device fields are static, so they are overwritten here and put back in finally to
        // keep them from reaching later tests.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "5.1.1");
        try {
            acceptTerms(launch());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            dialog.dismiss();
            // A second launch shows no new dialog, so the latest one is still the dismissed
            // reminder.
            launch();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "15");
        }
    }

    /** S19: app links start the app; the queue status link opens the queue screen. */
    @Test
    public void linksOpenTheApp() {
        // A custom-scheme link and an https link both resolve to the startup activity, while the
        // queue status link opens the queue screen.
        assertEquals(StartupActivity.class.getName(), resolveAndFollow("telenormbn://"));
        assertEquals(StartupActivity.class.getName(), resolveAndFollow("https://mb.example/app"));
        assertEquals(ChangeQueueStatusActivity.class.getName(), resolveAndFollow("https://mbn.example/kostatus"));
    }

    /**
     * Resolves the link through the manifest's browsable filters and starts the matching activity
     * with the link's intent. It then returns the class name of the activity that this one starts,
     * consuming it from the queue.
     */
    private String resolveAndFollow(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no activity matches, so an unmatched link fails here.
        String resolver = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            intent.setClassName(app(), resolver);
            Robolectric.buildActivity(Class.forName(resolver).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        AppHarness.idle();
        return peekAndTake();
    }

    /**
     * Takes the name first, then removes the entry, so the next link starts from an empty queue.
     */
    private static String peekAndTake() {
        String name = peekNext();
        org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        return name;
    }

    /**
     * Counts only GET requests whose path contains the given part, while holding the harness
     * state's lock.
     */
    private long countRequests(String pathPart) {
        synchronized (app.state()) {
            return app.state().requests.stream().filter(r -> r.path.contains(pathPart) && "GET".equals(r.method)).count();
        }
    }
}
