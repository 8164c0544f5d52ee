/*
 * Robolectric UI tests for the settings section, each starting from a signed-in main screen that
 * AppHarness provides. openSettings taps the drawer item and returns the PreferenceFragment by its
 * tag. row finds a preference's position in the fragment's ListView by identity, and clickRow and
 * chooseInListDialog tap that row and then a dialog entry. Every tap is followed by idle so that
 * posted work and started activities settle before the asserts. Some tests follow the activity
 * chain with next and change the harness state to make server calls fail or succeed.
 */
package com.talrimex.mbedriftsnett.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.StartupActivity;
import com.talrimex.mbedriftsnett.activity.terms.AcceptTermsActivity;
import com.talrimex.mbedriftsnett.activity.terms.ViewTermsActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.idle;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S10-S14: the settings section of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Supplies signIn and state, which every test here uses.
     */
    @Rule
    public final AppHarness harness = new AppHarness();

    /**
     * Looks the settings up on each call, so reads after a restart go through the same app
     * instance.
     */
    private AndroidSettings settings() {
        return AndroidSettings.getInstance(app());
    }

    /** S10: a failed fetch puts the language back; a fetch in the new language restarts the app in it, and back. */
    @Test
    public void changeLanguage() {
        Activity main = harness.signIn();
        // The configuration fetched at sign-in is in English, which gives the later Norwegian text
        // something to differ from.
        assertEquals("Meeting", settings().getConfiguration().absenceReasons.get(0).description);
        PreferenceFragment screen = openSettings(main);
        Preference language = screen.findPreference(main.getString(R.string.settings_key_changeLanguage));

        // With this flag set, the fetch for the new language fails.
        harness.state().serviceUnavailable = true;
        chooseInListDialog(screen, language, "Norsk");
        // Confirms on the latest dialog shown after the choice is made.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is shown as a support-library AlertDialog, so the wait ignores the framework
        // dialogs that are still recorded as latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView failure = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.settings_language_update_failed), failure.getText().toString());
        // After the failure, both the stored code and the row summary are still English.
        assertEquals("en", settings().getCurrentLanguageCode());
        assertEquals("English", language.getSummary().toString());

        harness.state().serviceUnavailable = false;
        chooseInListDialog(screen, language, "Norsk");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful fetch finishes the main screen in order to restart the app.
        waitUntil(main::isFinishing);
        assertEquals("nb", settings().getCurrentLanguageCode());
        assertEquals("Møte", settings().getConfiguration().absenceReasons.get(0).description);
        // StartupActivity must be the next activity started, without consuming it from the queue.
        assertEquals(StartupActivity.class.getName(), AppHarness.peekNext());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(main)); // as a phone leaves the finished screen
        // The first next is the startup activity and the second is the main screen it opens in
        // Norwegian.
        Activity norsk = next(next(main));
        screen = openSettings(norsk);
        language = screen.findPreference(main.getString(R.string.settings_key_changeLanguage));
        // The Norwegian title shows that the restarted screen loaded the new resources.
        assertEquals("Språk", language.getTitle().toString());
        chooseInListDialog(screen, language, "English");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(norsk::isFinishing);
        Activity english = next(next(norsk));
        assertEquals("Language", openSettings(english).findPreference(
                main.getString(R.string.settings_key_changeLanguage)).getTitle().toString());
    }

    /** S11: log out after confirming; the app starts again at the terms and then offers manual login. */
    @Test
    public void clearUserData() {
        Activity main = harness.signIn();
        PreferenceFragment screen = openSettings(main);
        // Tapping this row opens a confirmation activity rather than a dialog.
        clickRow(screen, screen.findPreference(main.getString(R.string.settings_key_clearUserData)));

        // The confirmation activity shows the same text as the row's summary.
        Activity confirm = next(main);
        assertEquals(main.getString(R.string.settings_userdata_summary),
                ((TextView) confirm.findViewById(R.id.confirm_text)).getText().toString());
        confirm.findViewById(R.id.confirm_button_confirm).performClick();
        assertTrue(confirm.isFinishing());
        // the main screen was paused under the confirmation; the answer reaches it before it resumes
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(main));
        // Passes the confirmation's result code to the main screen, as the system would on return.
        shadowOf(main).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), null);

        // Token and configuration are both gone, a toast reports the deletion, and the main screen
        // closes.
        assertFalse(settings().hasToken());
        assertNull(settings().getConfiguration());
        assertEquals(main.getString(R.string.settings_userdata_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Activity startup = next(main);
        // The default of true makes this assertion fail if the extra is missing, so the extra must
        // be present and false, which blocks a network login.
        assertFalse(startup.getIntent().getBooleanExtra("EXTRA_TRY_NETWORK", true));
        Activity terms = next(startup);
        assertTrue(terms instanceof AcceptTermsActivity);
        // acceptTerms returns the login activity, which must show the manual form.
        Activity login = AppHarness.acceptTerms(terms);
        assertTrue(login.findViewById(R.id.login_input_layout).isShown());
    }

    /** S12: the terms row opens the terms text. */
    @Test
    public void readTerms() {
        Activity main = harness.signIn();
        PreferenceFragment screen = openSettings(main);
        Preference terms = screen.findPreference(main.getString(R.string.settings_key_terms));
        // The summary is the terms string formatted with the app name.
        assertEquals(main.getString(R.string.settings_application_terms_summary, main.getString(R.string.app_name)),
                terms.getSummary().toString());
        clickRow(screen, terms);

        Activity view = next(main);
        assertTrue(view instanceof ViewTermsActivity);
        String text = ((TextView) view.findViewById(R.id.term_full_content_text)).getText().toString();
        assertTrue(text.contains(main.getString(R.string.terms_content_headline1)));
    }

    /**
     * S13: auto search off and on again (without the overlay permission, its explanation leads to the system
     * setting, whose answer is no confirmation to delete data), the position, and battery optimisation.
     */
    @Test
    public void autoSearchSettings() {
        Activity main = harness.signIn();
        PreferenceFragment screen = openSettings(main);
        CheckBoxPreference onOff = (CheckBoxPreference) screen.findPreference(
                main.getString(R.string.settings_key_autosearchOnOff));
        // Auto search is on after sign-in, so the first click turns it off.
        assertTrue(onOff.isChecked());
        clickRow(screen, onOff);
        assertFalse(settings().isAutoSearchEnabled());

        // Without the overlay permission, turning auto search back on still saves it, but an
        // explanation fragment is also shown.
        ShadowSettings.setCanDrawOverlays(false);
        clickRow(screen, onOff);
        assertTrue(settings().isAutoSearchEnabled());
        // The explanation is found by the fragment tag "tag" in the support fragment manager.
        DialogFragment explanation = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag("tag");
        ((AlertDialog) explanation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent overlaySettings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // RESULT_OK comes back from the system overlay screen with the same kind of result the
        // data-deletion confirmation uses. The token check and the not-finishing check show that
        // the main screen did not treat it as a confirmation.
        shadowOf(main).receiveResult(overlaySettings, Activity.RESULT_OK, null);
        assertTrue(settings().hasToken());
        assertFalse(main.isFinishing());

        // CENTER_VERTICAL is the default position before any choice is made.
        assertEquals(com.talrimex.mbedriftsnett.utils.Settings.AutoSearchPosition.CENTER_VERTICAL,
                settings().getAutoSearchPosition());
        // "Top" is the visible entry text, and it must map to TOP.
        chooseInListDialog(screen, screen.findPreference(main.getString(R.string.settings_key_autosearchPosition)), "Top");
        assertEquals(com.talrimex.mbedriftsnett.utils.Settings.AutoSearchPosition.TOP, settings().getAutoSearchPosition());

        Preference battery = screen.findPreference(main.getString(R.string.settings_key_battery_optimalization_enabled));
        // The summary reads "on" until the app is exempt from battery optimisation.
        assertEquals(main.getString(R.string.auto_battery_optimalization_on_subtext), battery.getSummary().toString());
        clickRow(screen, battery);
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names this app as a package URI.
        assertEquals("package:" + app().getPackageName(), request.getDataString());
        ShadowPowerManager power = shadowOf(app().getSystemService(android.os.PowerManager.class));
        power.setIgnoringBatteryOptimizations(app().getPackageName(), true);
        // Pausing and resuming the fragment makes it read the exemption again and update the
        // summary.
        screen.onPause();
        screen.onResume();
        assertEquals(main.getString(R.string.settings_battery_optimalization_off_subtext), battery.getSummary().toString());
    }

    /** S14: the version row. */
    @Test
    public void versionRow() {
        Activity main = harness.signIn();
        PreferenceFragment screen = openSettings(main);
        Preference version = screen.findPreference(main.getString(R.string.settings_key_applicationVersion));
        // The version row must be present in the list adapter, not only in the preference tree.
        assertTrue(rowShown(screen, version));
        assertEquals("Version 4.1.12", version.getTitle().toString());
        assertEquals("prod", version.getSummary().toString());
    }

    /**
     * PreferenceFragment lives in the framework fragment manager, so it is looked up there under
     * TAG_PREFERENCE.
     */
    public static PreferenceFragment openSettings(Activity main) {
        clickDrawerItem(main, R.string.settings);
        return (PreferenceFragment) main.getFragmentManager().findFragmentByTag("TAG_PREFERENCE");
    }

    /**
     * Looks only at the drawer's attached children and taps the first one whose text matches the
     * title. It throws if none matches.
     */
    static void clickDrawerItem(Activity main, int titleRes) {
        RecyclerView list = main.findViewById(R.id.drawer_list);
        String title = main.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView text = item.findViewById(R.id.drawer_menu_item_text);
            // contentEquals compares the String with the CharSequence the TextView holds, whether
            // or not that is a String.
            if (text != null && title.contentEquals(text.getText())) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Matches by identity against the adapter's items and returns the list position, or -1 when
     * the preference is not listed.
     */
    private static int row(PreferenceFragment screen, Preference preference) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                return i;
            }
        }
        return -1;
    }

    private static boolean rowShown(PreferenceFragment screen, Preference preference) {
        return row(screen, preference) >= 0;
    }

    /** Taps the preference's row in the settings list. */
    public static void clickRow(PreferenceFragment screen, Preference preference) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        int i = row(screen, preference);
        assertTrue("no row " + preference.getKey(), i >= 0);
        // The adapter builds a fresh row view for the click, so this works even when the row is
        // not on screen.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /** Taps a list preference's row and then the entry with the given text in its dialog. */
    private static void chooseInListDialog(PreferenceFragment screen, Preference preference, String entry) {
        clickRow(screen, preference);
        // The list preference's dialog is the latest one shown after the row is tapped.
        ListView entries = latestDialog().getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                // The position is also passed as the item id.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Casts to the framework AlertDialog, so the latest dialog must be of that class.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
