/*
 * Robolectric tests for the call and SMS buttons on a colleague's contact card, which is opened
 * from the Search tab after sign-in. openCard drains the activities queued at sign-in, waits for
 * the first directory page, switches the pager to Search, and taps the named row. It scrolls the
 * list as needed through row. Outcomes are read from the activities the app shadow recorded and,
 * for click-to-call, from harness.state().clickToCalls.
 */
package com.talrimex.mbedriftsnett.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsActivity;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.testing.AppHarness;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K3-K5: calls and SMS from a colleague's contact card. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * The number the card's mobileRow is expected to hold. It appears as the tel: and smsto: data
     * and as the click-to-call destination.
     */
    private static final String DAG_MOBILE = "+4795123456";

    @Rule
    public final AppHarness harness = new AppHarness();

    /** K4: without the call permission it is asked for, and the call is placed once it is given. */
    @Test
    public void callButtonAsksForThePermissionThenCalls() {
        // Denying CALL_PHONE makes the first tap only request the permission.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        EntryDetailsActivity card = openCard(harness.signIn(), "Dag Andersen");

        mobileRow(card).findViewById(R.id.phone_number_call_button).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
        // The activity started by the tap is not a call.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(app()).getNextStartedActivity().getAction());

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test delivers the grant itself, using the request code the card used.
        card.onRequestPermissionsResult(shadowOf(card).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The call is placed directly with ACTION_CALL on a tel: URI.
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals(DAG_MOBILE, call.getData().getSchemeSpecificPart());
    }

    /** K5: the SMS button opens the messaging app for the number. */
    @Test
    public void smsButtonOpensTheMessagingApp() {
        EntryDetailsActivity card = openCard(harness.signIn(), "Dag Andersen");

        // The SMS button needs no permission. It starts an ACTION_SENDTO activity for an smsto:
        // URI.
        mobileRow(card).findViewById(R.id.phonenumber_sms_button).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(DAG_MOBILE, sms.getData().getSchemeSpecificPart());
    }

    /** K3: abroad, with click-to-call switched on, the switchboard is asked to call; its dialog closes as the card goes. */
    @Test
    public void roamingCallGoesThroughTheSwitchboard() {
        Activity main = harness.signIn();
        // Click-to-call is switched on in the call settings, reached through the drawer, and the
        // drawer then returns to search.
        clickDrawerItem(main, R.string.tab_settings_call);
        main.findViewById(R.id.settings_c2c_toggle_checkbox).performClick();
        clickDrawerItem(main, R.string.drawer_search);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Roaming together with click-to-call sends the call through the switchboard instead of
        // the dialer.
        shadowOf(telephony).setIsNetworkRoaming(true);
        EntryDetailsActivity card = openCard(main, "Dag Andersen");

        mobileRow(card).findViewById(R.id.phone_number_call_button).performClick();
        // The request reaches the recorded switchboard state asynchronously, so the test polls for
        // it.
        waitUntil(() -> harness.state().clickToCalls.size() == 1);
        assertEquals(DAG_MOBILE, harness.state().clickToCalls.get(0).destination);
        // No dialer activity is started on this path.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Pausing the card on the main thread, as leaving it would, must dismiss the dialog.
        // idle() runs any work the pause posts.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(card));
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the card started from main once the named row is tapped.
     */
    private static EntryDetailsActivity openCard(Activity main, String name) {
        idle();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the tutorial over the main screen is left at once
        }
        RecyclerView list = main.findViewById(R.id.search_result_recyclerview);
        // the Search tab is opened once its first directory page, fetched behind the call log, is in
        waitUntil(() -> ((SourceSearchListAdapter) list.getAdapter()).getEntryItemCount() > 0);
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // The row may be off screen, so row scrolls through the list until it finds it.
        waitUntil(() -> row(list, name) != null);
        row(list, name).performClick();
        return AppHarness.next(main);
    }

    /** The row whose name starts with {@code name}, scrolled to if needed, or null. */
    private static View row(RecyclerView list, String name) {
        // Only attached children can be searched. Each position is scrolled into view and laid out
        // with idle() before the visible rows are checked for the name prefix.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nameView = list.getChildAt(i).findViewById(R.id.list_item_name);
                if (nameView != null && nameView.getText().toString().startsWith(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * The phone row on the card that holds the mobile number the tests use.
     */
    private static View mobileRow(Activity card) {
        return card.findViewById(R.id.entry_details_phone_b);
    }

    /**
     * Matches visible drawer rows by exact title and idles after the click so the new page is in
     * place. It fails with an AssertionError when no row has the title.
     */
    private static void clickDrawerItem(Activity main, int titleRes) {
        RecyclerView drawer = main.findViewById(R.id.drawer_list);
        String title = main.getString(titleRes);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = drawer.getChildAt(i).findViewById(R.id.drawer_menu_item_text);
            if (text != null && title.contentEquals(text.getText())) {
                drawer.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }
}
