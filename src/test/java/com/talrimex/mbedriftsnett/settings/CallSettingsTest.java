/*
 * Robolectric tests that sign in through AppHarness, open the call-settings fragment from the main
 * screen's drawer, and check what it shows against the harness's server state and the
 * configuration kept in AndroidSettings. Changes are made by driving views (spinner selection,
 * checkbox and button clicks). Where a change lands asynchronously, the test polls with waitUntil
 * until the stored configuration or the activity reflects it, then reads the server-side user from
 * harness.state(). The forwarding test goes from the main screen to ForwardingSettingsActivity and
 * back, pausing and resuming the main activity by hand, and checks the summary only after the
 * resume.
 */
package com.talrimex.mbedriftsnett.settings;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.forwarding.ForwardingSettingsActivity;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.idle;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S15, P12, P11: call settings in the main screen's drawer, one-number mode and call forwarding. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {
    @Rule
    public final AppHarness harness = new AppHarness();

    /**
     * Looked up on each call, so every assertion reads the settings as they are at that moment,
     * after the action under test.
     */
    private AndroidSettings settings() {
        return AndroidSettings.getInstance(app());
    }

    /** S15: the forwarding summary, the switchboard, the one-number mode and the click-to-call switch. */
    @Test
    public void callSettingsShowTheConfiguration() {
        View screen = openCallSettings(harness.signIn());
        // Both lines come from the configuration fetched at sign-in, joined by a newline with the
        // no-reply line first.
        assertEquals("When not answered: Switchboard\nWhen busy: Voicemail", text(screen, R.id.settings_text_forwarding));
        assertEquals("Sentralbord", text(screen, R.id.settings_text_switchboard));
        assertTrue(AppHarness.shown(screen.findViewById(R.id.settings_row_twin)));
        Spinner twin = screen.findViewById(R.id.settings_spinner_twin);
        assertEquals(app().getString(R.string.onenumbermode_serial), twin.getSelectedItem());
        // A hidden progress view means no configuration update is in flight once the screen has
        // opened.
        assertEquals(View.GONE, screen.findViewById(R.id.settings_progressview_updating).getVisibility());

        assertTrue(AppHarness.shown(screen.findViewById(R.id.settings_row_c2c)));
        CheckBox c2c = screen.findViewById(R.id.settings_c2c_toggle_checkbox);
        // Click-to-call starts off, and the flag is asserted right after one click with no
        // waiting, so the click must store it before performClick returns.
        assertFalse(c2c.isChecked());
        c2c.performClick();
        assertTrue(settings().getClickToCallClientEnabled());
    }

    /** With the stored configuration deleted, the screen still opens and says that no switchboard is known. */
    @Test
    public void opensWithoutAStoredConfiguration() {
        Activity main = harness.signIn();
        // Storing null after sign-in and before opening the screen leaves the fragment with no
        // saved configuration to read.
        ConfigurationPersistor.storeConfiguration(main, null);
        View screen = openCallSettings(main);
        assertEquals(main.getString(R.string.settings_switchboard_empty), text(screen, R.id.settings_text_switchboard));
    }

    /** P12: a one-number mode chosen in call settings is sent and kept. */
    @Test
    public void oneNumberModeIsSentAndKept() {
        View screen = openCallSettings(harness.signIn());
        // The entry is found by its localized label rather than by position, so reordering the
        // spinner's entries does not affect this test.
        select(screen.findViewById(R.id.settings_spinner_twin), app().getString(R.string.onenumbermode_paralell));
        // Polls until the local configuration has changed; only after that is the server-side user
        // read.
        waitUntil(() -> settings().getConfiguration().oneNumberMode == OneNumberMode.PARALLEL);
        // The server state keeps the mode as the enum's name.
        assertEquals("PARALLEL", harness.state().mainUser().oneNumberMode);
        assertEquals(View.GONE, screen.findViewById(R.id.settings_progressview_updating).getVisibility());
    }

    /** P11: forwarding when not answered to a typed number after 30 s; a too short number is refused first. */
    @Test
    public void forwardingSettingsAreSentAndShown() {
        Activity main = harness.signIn();
        View screen = openCallSettings(main);
        // Clicking the forwarding row starts a new activity; the main activity is paused on the
        // main thread by hand so that the resume at the end of the test mirrors returning to the
        // screen.
        screen.findViewById(R.id.settings_layout_forwarding).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(main));
        Activity forwarding = next(main);
        assertTrue(forwarding instanceof ForwardingSettingsActivity);
        Spinner noReplyAfter = forwarding.findViewById(R.id.settings_forward_spinner_no_reply_after);
        // The no-reply delay shows its default of 20 seconds before any change.
        assertEquals("20 sec", String.valueOf(noReplyAfter.getSelectedItem()));

        // Choosing to provide a number makes the number field visible, which the next assertion
        // relies on.
        select(forwarding.findViewById(R.id.settings_forward_spinner_no_reply_to),
                app().getString(R.string.forwardingmode_provide_number));
        EditText number = forwarding.findViewById(R.id.settings_forward_text_no_reply_number);
        assertTrue(AppHarness.shown(number));
        // A two-digit number is refused; idle() lets the error dialog appear, and it is dismissed
        // so it cannot be mistaken for a later dialog.
        number.setText("12");
        forwarding.findViewById(R.id.settings_forward_send_button).performClick();
        idle();
        TextView error = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.settings_forwarding_number_error), error.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The spaces are dropped before sending: "987 65 432" reaches the server as "98765432".
        number.setText("987 65 432");
        select(noReplyAfter, "30 sec");
        forwarding.findViewById(R.id.settings_forward_send_button).performClick();
        // The activity finishes only after the send, so the server state asserted below is read
        // after the update.
        waitUntil(forwarding::isFinishing);
        State.User user = harness.state().mainUser();
        assertEquals("USER_DEFINED", user.noreply.mode);
        assertEquals("98765432", user.noreply.forwardTo);
        // The "30 sec" label selected above is sent as the bare number "30".
        assertEquals("30", user.noreply.delay);
        // The busy rule was not touched on this screen and keeps its voicemail setting.
        assertEquals("VOICEMAIL", user.busy.mode);
        assertEquals("30", settings().getConfiguration().callForwarding.noreply.delay);

        // Resuming the main activity and idling lets the call-settings screen show the new rule,
        // so "Switchboard" is replaced by the typed number.
        instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(main));
        idle();
        assertEquals("When not answered: 98765432\nWhen busy: Voicemail", text(screen, R.id.settings_text_forwarding));
    }

    /**
     * The activity must be an AppCompatActivity for the cast; the fragment is found by its tag,
     * and its root view is returned so later lookups stay inside the call-settings screen.
     */
    private static View openCallSettings(Activity main) {
        SettingsTest.clickDrawerItem(main, R.string.tab_settings_call);
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("TAG_CALL_SETTINGS").getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the entry with the given text, as the spinner's drop-down does. */
    private static void select(Spinner spinner, String entry) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared through String.valueOf, so entries that are not strings, such as
            // the delay items, match by their text.
            if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // Idling after setSelection lets the work started by the selection run before the
                // caller continues.
                idle();
                return;
            }
        }
        // An unknown label fails the test and names the missing entry.
        throw new AssertionError("no entry " + entry);
    }
}
