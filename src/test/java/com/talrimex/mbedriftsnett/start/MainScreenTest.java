/*
 * Robolectric tests for the main screen's drawer and for an expired session. The drawer test taps
 * each section item and checks the toolbar title, then checks the activities that the guide and
 * self-service items start. The session test empties the harness's token set so the next server
 * call fails, then checks the error dialog and the login intent that its OK button starts. Both
 * tests use a local clickDrawerItem that lays out the drawer list before searching it.
 */
package com.talrimex.mbedriftsnett.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.idle;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S8 and S16: the drawer's sections, and being sent back to login when the session has expired. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public AppHarness app = new AppHarness();

    /** S8: each drawer item shows its section under its title; the guide and self-service items open pages. */
    @Test
    public void drawerOpensEachSection() {
        MainActivity main = app.signIn();
        // These items switch the section in place. Search is last because its toolbar shows the
        // app name instead of its own title.
        int[] titles = {R.string.my_profile_fragment_title, R.string.conference_fragment_title, R.string.tab_settings_call,
                R.string.tab_settings_operator, R.string.settings, R.string.drawer_search};
        for (int title : titles) {
            clickDrawerItem(main, main.getString(title));
            String expected = title == R.string.drawer_search ? main.getString(R.string.app_name) : main.getString(title);
            assertEquals(expected, main.getToolbar().getTitleView().getText().toString());
        }
        // Clearing the queue makes the next started activity the one from the guide item.
        shadowOf(app()).clearNextStartedActivities();
        clickDrawerItem(main, main.getString(R.string.tab_settings_more_info));
        Intent guide = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        clickDrawerItem(main, main.getString(R.string.tab_mitt_telenor));
        assertEquals(main.getString(R.string.self_service_web_url), shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /** S16: when the server no longer knows the token, a dialog explains it and OK leads to a fresh login. */
    @Test
    public void expiredSessionLeadsToLogin() {
        MainActivity main = app.signIn();
        // The harness state is locked while it is changed, as the other tests lock it when
        // reading.
        synchronized (app.state()) {
            app.state().tokens.clear();
        }
        shadowOf(app()).clearNextStartedActivities();
        // Opening this section calls the server, which now rejects the token.
        clickDrawerItem(main, main.getString(R.string.tab_settings_operator));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); // not the sign-in's, still closing
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.authentication_error_bad_token), message.getText().toString());
        // The token is removed before the user answers the dialog.
        assertFalse(AndroidSettings.getInstance(main).hasToken());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent clears the task, so the user cannot go back to the main screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Measures and lays out the drawer list into a 600 by 2000 box so that its items exist as
     * children, then taps the first item whose text matches. It throws if none matches.
     */
    private static void clickDrawerItem(MainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.drawer_list);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.drawer_menu_item_text);
            if (text.equals(item.getText().toString())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + text);
    }
}
