/*
 * Drives the incoming-call lookup under Robolectric. Most tests sign in through the AppHarness
 * rule and create the AutoSearchService whose start was recorded. They then set call states on the
 * TelephonyManager shadow and call AppHarness.idle() so the service reacts before each check.
 * Overlays are the AutoSearchLayout views held by the window manager shadow, notifications are
 * read by id from the NotificationManager shadow, and lookups come from the request log in the
 * harness state. startAutoSearchService and drainStartedActivities consume the shadow's recorded
 * starts, so later reads see only newer ones.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.AutoSearchService;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.calltransfer.CallTransferLookupActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.settings.SettingsTest;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.launch;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A5: the incoming-call lookup, driven as the phone drives it (call states from the telephony shadow). */
@RunWith(RobolectricTestRunner.class)
public class AutoSearchTest {

    private static final String PLUMBER = "+4755123456"; // in the stand-in's public directory

    /**
     * A fresh harness per test. The field app and the statically imported app() share only a name,
     * since Java keeps fields and methods apart.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** A1: a ringing call from a number in the directory shows the caller at the chosen position; hang-up removes it. */
    @Test
    public void ringingCallShowsTheCallerInTheOverlay() {
        app.signIn();
        // commit() writes at once, so the position is stored before the service is created.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.settings_key_autosearchPosition), "BOTTOM").commit();
        startAutoSearchService();

        // call() idles after setting the state. The lookup answer may arrive later, so the test
        // waits for the name before the other checks.
        call(TelephonyManager.CALL_STATE_RINGING, PLUMBER);
        View overlay = overlay();
        waitUntil(() -> "Rørlegger Svendsen AS".equals(text(overlay, R.id.autosearch_text_name)));
        assertEquals("Nygårdsgaten 31, 5015 Bergen", text(overlay, R.id.autosearch_text_address));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.autosearch_image_1881).getVisibility());
        // The stored BOTTOM position shows up as the window gravity.
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        // The last request logged for the lookup path; its query carries the caller's number and
        // the auto mode.
        State.Req lookup = lastRequest("service/nb/auto");
        assertEquals(PLUMBER, lookup.query.get("q"));
        assertEquals("auto", lookup.query.get("mode"));

        call(TelephonyManager.CALL_STATE_IDLE, null);
        // Going idle removes the overlay window.
        assertTrue(overlays().isEmpty());
    }

    /** A1 rules: a hidden number is shown as hidden and not looked up; own numbers and outgoing calls give no overlay. */
    @Test
    public void hiddenOwnAndOutgoingCallsAreNotLookedUp() {
        app.signIn();
        startAutoSearchService();

        // Off-hook with no ringing first is an outgoing call: no overlay, and no notification
        // under id 5, the id checked for transfer in the next test.
        call(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(overlays().isEmpty());
        assertNull(shadowOf(notifications()).getNotification(5));
        call(TelephonyManager.CALL_STATE_IDLE, null);

        // An empty number counts as hidden; the overlay shows the hidden-number text.
        call(TelephonyManager.CALL_STATE_RINGING, "");
        assertEquals(app().getString(R.string.hidden_number), text(overlay(), R.id.autosearch_text_name));
        call(TelephonyManager.CALL_STATE_IDLE, null);

        // The main user's first number, taken from the harness state.
        call(TelephonyManager.CALL_STATE_RINGING, app.state().mainUser().oneNumberNumbers.get(0));
        assertTrue(overlays().isEmpty());
        call(TelephonyManager.CALL_STATE_IDLE, null);
        // Null means no lookup was logged in the whole test, so neither the hidden number nor the
        // own number was sent.
        assertNull(lastRequest("service/nb/auto"));
    }

    /** A2: once answered, the overlay's and the notification's transfer buttons open the transfer screen. */
    @Test
    public void transferButtonsOpenTheTransferScreen() throws Exception {
        app.signIn();
        startAutoSearchService();
        call(TelephonyManager.CALL_STATE_RINGING, PLUMBER);
        // Ringing followed by off-hook is an answered incoming call.
        call(TelephonyManager.CALL_STATE_OFFHOOK, null);

        Notification notification = shadowOf(notifications()).getNotification(5);
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PLUMBER, fromNotification.getStringExtra("number"));
        assertEquals(CallTransferLookupActivity.class.getName(), resolve(fromNotification));

        // Empties the queue of started activities so the next read is the one the overlay click
        // starts.
        drainStartedActivities();
        overlay().findViewById(R.id.autosearch_action_transfer).performClick();
        Intent fromOverlay = shadowOf(app()).getNextStartedActivity();
        assertEquals(PLUMBER, fromOverlay.getStringExtra("number"));
        assertEquals(CallTransferLookupActivity.class.getName(), resolve(fromOverlay));
        // The click also removes the overlay.
        assertTrue(overlays().isEmpty());
    }

    /** A3: when the overlay may not draw, the call goes by without it and a notification leads to the main screen. */
    @Test
    public void withoutOverlayRightANotificationOpensTheMainScreen() {
        app.signIn();
        // Tells the app it has no right to draw over other apps.
        ShadowSettings.setCanDrawOverlays(false);
        startAutoSearchService();
        call(TelephonyManager.CALL_STATE_RINGING, PLUMBER);
        assertTrue(overlays().isEmpty());
        call(TelephonyManager.CALL_STATE_IDLE, null);

        // Notification id 15 is read after the call has ended; its title and target are checked.
        Notification notification = shadowOf(notifications()).getNotification(15);
        assertEquals(app().getString(R.string.permission_notify_title_unable_to_show_autosearch),
                notification.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** A4: the main screen asks for the phone permissions, then explains the overlay right and opens its setting. */
    @Test
    public void mainScreenAsksForThePermissions() {
        app.signIn();
        String[] phone = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_CALL_LOG};
        // The two phone permissions start out denied.
        shadowOf(app()).denyPermissions(phone);
        ShadowSettings.setCanDrawOverlays(false);

        Activity main = launch();
        assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
        // The result is delivered by calling the callback directly with both permissions denied,
        // which brings up the error alert.
        main.onRequestPermissionsResult(12, phone, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.autosearch_permission_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The permissions are granted now, so the next launch goes past them to the overlay
        // explanation, a DialogFragment under the tag "tag".
        shadowOf(app()).grantPermissions(phone);

        MainActivity again = (MainActivity) launch();
        DialogFragment explain = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("tag");
        assertNotNull(explain);
        ((android.app.AlertDialog) explain.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button click run before the started activities are read.
        AppHarness.idle();
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        // Skips earlier requests until it reaches the overlay setting; if none is left, the null
        // result makes the loop throw and the test fails.
        while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.intent.getAction())) { // the earlier ones
            settings = shadowOf(again).getNextStartedActivityForResult();
        }
        assertEquals(101, settings.requestCode);
        // The setting is opened for this app's own package.
        assertEquals("package:" + app().getPackageName(), settings.intent.getDataString());
    }

    /** A5: the transfer screen, bound to the auto search service, knows whether a call is going on. */
    @Test
    public void transferScreenKnowsTheCallState() {
        app.signIn();
        AutoSearchService service = startAutoSearchService();
        ComponentName name = new ComponentName(app(), AutoSearchService.class);
        // Makes bindService from the transfer screen receive this service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
        call(TelephonyManager.CALL_STATE_RINGING, PLUMBER);
        call(TelephonyManager.CALL_STATE_OFFHOOK, null);

        Intent transfer = new Intent("com.talrimex.mbedriftsnett.action.TRANSFER").putExtra("number", PLUMBER);
        // setup() runs the lifecycle from create to resume; the idle lets the bind callback
        // arrive.
        CallTransferLookupActivity screen = Robolectric.buildActivity(CallTransferLookupActivity.class, transfer).setup().get();
        AppHarness.idle();
        assertTrue(screen.callTransferManager.canStartTransferActivity());
        call(TelephonyManager.CALL_STATE_IDLE, null);
        // After the hang-up the same manager reports no call.
        assertTrue(!screen.callTransferManager.canStartTransferActivity());
    }

    /** With auto search off the service that the transfer screen binds follows no calls; the screen sees none. */
    @Test
    public void transferScreenSeesNoCallWithAutoSearchOff() {
        app.signIn();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.settings_key_autosearchOnOff), false).commit();
        // Created but, unlike in startAutoSearchService, never given onStartCommand.
        AutoSearchService service = Robolectric.buildService(AutoSearchService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AutoSearchService.class), service.onBind(new Intent()));
        call(TelephonyManager.CALL_STATE_RINGING, PLUMBER);

        Intent transfer = new Intent("com.talrimex.mbedriftsnett.action.TRANSFER").putExtra("number", PLUMBER);
        CallTransferLookupActivity screen = Robolectric.buildActivity(CallTransferLookupActivity.class, transfer).setup().get();
        AppHarness.idle();
        assertTrue(!screen.callTransferManager.canStartTransferActivity());
    }

    /** The settings switch stops the service and starts it again. */
    @Test
    public void settingsSwitchStopsAndStartsTheService() {
        MainActivity main = app.signIn();
        startAutoSearchService();
        PreferenceFragment screen = SettingsTest.openSettings(main);
        Preference onOff = screen.findPreference(main.getString(R.string.settings_key_autosearchOnOff));

        // The first click turns auto search off, which is recorded as a stopped service.
        SettingsTest.clickRow(screen, onOff);
        assertEquals(AutoSearchService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        SettingsTest.clickRow(screen, onOff);
        // The second click turns it on again; this fails with an AssertionError unless a new start
        // of the service was recorded.
        startAutoSearchService();
    }

    /** The main screen started the service (auto search is on by default); it is created as the system would. */
    private static AutoSearchService startAutoSearchService() {
        Intent intent;
        // Drains the started-service queue in order, dropping other services, and returns at the
        // first AutoSearchService start; every entry read is consumed.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (AutoSearchService.class.getName().equals(intent.getComponent().getClassName())) {
                // Calls create() and then onStartCommand with flags 0 and start id 1, as the
                // system would deliver a first start.
                return Robolectric.buildService(AutoSearchService.class, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("AutoSearchService was not started");
    }

    private static void call(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow hands the new state to the registered listeners; the idle runs whatever they
        // post.
        shadowOf(telephony).setCallState(state, number);
        AppHarness.idle();
    }

    private static List<View> overlays() {
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        // Goes through every view added to the window manager and keeps only the auto search
        // overlays.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof AutoSearchLayout) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static View overlay() {
        List<View> views = overlays();
        // Exactly one overlay must be up; zero or several fail the test.
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String resolve(Intent intent) {
        // Resolves through the package manager, so intents that name only an action still give
        // their activity. No match gives null, and a NullPointerException here.
        return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private static void drainStartedActivities() {
        // Consumes each recorded start until the queue is empty.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens the sign-in opened
        }
    }

    private State.Req lastRequest(String path) {
        State.Req last = null;
        // Reads the request log under the state object's lock and keeps the last match, or null if
        // none matches.
        synchronized (app.state()) {
            for (State.Req req : app.state().requests) {
                if (path.equals(req.path)) {
                    last = req;
                }
            }
        }
        return last;
    }
}
