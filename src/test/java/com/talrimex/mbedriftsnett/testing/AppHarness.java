package com.talrimex.mbedriftsnett.testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.talrimex.mbedriftsnett.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import standin.ContactsStandIn;
import standin.State;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule: a fresh stand-in server for each test (the app reaches it through {@code mb.server.url}), the
 * app's process-wide stores emptied, and helpers to drive the app from its launcher as a user does.
 */
public class AppHarness extends ExternalResource {

    private static final String[] SINGLETONS = {
            "com.talrimex.mbedriftsnett.utils.AndroidSettings",
            "com.talrimex.mbedriftsnett.activity.terms.AcceptTermsStore",
            "com.talrimex.mbedriftsnett.activity.login.BatteryOptimizationStore",
            "com.talrimex.mbedriftsnett.activity.main.UserProfileStore",
            "com.talrimex.mbedriftsnett.activity.status.StatusMessageStore",
            "com.talrimex.mbedriftsnett.activity.status.queue.SelfStatusStore",
            "com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingUserProvidedStore",
            "com.talrimex.mbedriftsnett.autosearch.AutoSearchViewManager",
            "com.talrimex.mbedriftsnett.dialer.database.DialerSqlDatabase",
            "com.talrimex.mbedriftsnett.availability.PresenceFacade",
    };

    private static final String MAIN_ACTIVITY = "com.talrimex.mbedriftsnett.activity.main.MainActivity";

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        resetSingletons();
        server = StandInServer.start(0);
        System.setProperty("mb.server.url", server.url());
        grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        useNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @Override
    protected void after() {
        System.clearProperty("mb.server.url");
        server.stop();
    }

    public StandInServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Makes the phone's active network Wi-Fi or mobile ({@link ConnectivityManager#TYPE_MOBILE}). */
    public static void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Starts the app as the launcher does and returns the screen it shows first. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity startup = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        return next(startup);
    }

    /** Builds and shows the activity that {@code from} (or anything before it) started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** The class of the next started activity, without taking it from the queue; null when there is none. */
    public static String peekNext() {
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Accepts the terms on the terms screen and returns the screen the start goes on to. */
    public static Activity acceptTerms(Activity terms) {
        terms.findViewById(R.id.terms_checkbox).performClick();
        terms.findViewById(R.id.terms_accept_button).performClick();
        return next(next(terms));
    }

    /** Types the user name and password into the login form and presses the login button. */
    public static void typeLogin(Activity login, String username, String password) {
        ((TextInputLayout) login.findViewById(R.id.login_edittext_username_layout)).getEditText().setText(username);
        ((TextInputLayout) login.findViewById(R.id.login_edittext_password_layout)).getEditText().setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /** From a fresh install: accepts the terms, logs in as the stand-in's main user and returns the main screen. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T signIn() {
        Activity login = acceptTerms(launch());
        State.User user = state().mainUser();
        typeLogin(login, user.username, user.password);
        waitUntil(() -> MAIN_ACTIVITY.equals(peekNext()));
        return (T) next(login);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background work (AsyncTask, Rx, HTTP) goes on; 60 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, as a user must, until the screen shows no modal progress dialog ("Updating…", "Saving…"). */
    public static void waitForNoProgress(Activity screen) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == screen));
    }

    /** True when the view is shown (it and its parents visible). */
    public static boolean shown(View view) {
        return view != null && view.isShown();
    }

    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
