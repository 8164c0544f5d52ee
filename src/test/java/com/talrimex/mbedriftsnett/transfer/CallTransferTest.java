/*
 * Robolectric tests that drive call transfer end to end. Each test signs in through the AppHarness
 * rule, makes the telephony shadow report an answered call, and then builds the transfer screen
 * from the intent the call overlay sends. Results are read back from harness.state(), which
 * records what the switchboard received and can be told to refuse transfers, and from shadows of
 * dialogs, started activities and the SMS manager. The helpers depend on order. answerCallFrom
 * consumes an AutoSearchService start that must already be queued, and phoneIndexesItsContacts
 * fires an alarm the main screen set, so both run after signIn.
 */
package com.talrimex.mbedriftsnett.transfer;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.AutoSearchService;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.calltransfer.CallTransferLookupActivity;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsActivity;
import com.talrimex.mbedriftsnett.adapter.CallTransferEntryAdapter;
import com.talrimex.mbedriftsnett.dialer.service.DialerIndexService;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.ServerSocket;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.idle;
import static com.talrimex.mbedriftsnett.testing.AppHarness.shown;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1-T3: transferring the answered call from the transfer screen, from a contact card, and by SMS. */
@RunWith(RobolectricTestRunner.class)
public class CallTransferTest {

    /**
     * The caller of the answered call. openTransferScreen also puts it in the transfer intent, so
     * every recorded transfer's callFrom is expected to equal it.
     */
    private static final String CALLER = "+4798765432";

    /**
     * Supplies signIn and the switchboard state read through state() and changed through its
     * fields.
     */
    @Rule
    public final AppHarness harness = new AppHarness();

    /** T1: a typed number; the transfer reaches the switchboard and is kept in the screen's history. */
    @Test
    public void transfersTheAnsweredCallToATypedNumberAndKeepsItInTheHistory() {
        signIn();
        answerCallFrom(CALLER);

        CallTransferLookupActivity screen = openTransferScreen();
        TextView search = screen.getSearchField();
        // Typing only digits makes the screen offer a manual "Transfer to" row for exactly that
        // text.
        search.setText("22334455");
        TextView manual = screen.findViewById(R.id.search_manual).findViewById(R.id.simple_list_item_title);
        // The row appears after the search runs, so the test polls instead of asserting at once.
        waitUntil(() -> shown(manual));
        assertEquals("Transfer to 22334455", manual.getText().toString());
        // The click goes to the row's container view; the title view only shows the text.
        screen.findViewById(R.id.search_manual).findViewById(R.id.simple_list_item_container).performClick();

        // The screen finishes only after the transfer succeeds, so get(0) is read after the
        // request has been recorded.
        waitUntil(() -> screen.isFinishing());
        State.Transfer transfer = harness.state().transfers.get(0);
        assertEquals(CALLER, transfer.callFrom);
        assertEquals("22334455", transfer.transferTo);

        // A new instance of the screen still lists the transfer, so the history outlives the
        // activity that made it.
        CallTransferLookupActivity again = openTransferScreen();
        RecyclerView list = again.findViewById(R.id.transfer_recycler_view);
        CallTransferEntryAdapter history = (CallTransferEntryAdapter) list.getAdapter();
        assertEquals(1, history.getEntries().size());
        assertEquals("22334455", history.getEntries().get(0).getNumber());
    }

    /** T2: a tap on a local contact's row opens its card in transfer mode, whose transfer button transfers. */
    @Test
    public void transfersFromTheContactCardOfALocalContact() {
        signIn();
        answerCallFrom(CALLER);
        // Without the indexed phone contacts, the search for "Dag" below would find no local row.
        phoneIndexesItsContacts();

        CallTransferLookupActivity screen = openTransferScreen();
        screen.getSearchField().setText("Dag");
        RecyclerView list = screen.findViewById(R.id.transfer_recycler_view);
        // Rows are bound after the search completes; the list can be shown before the named row
        // exists.
        waitUntil(() -> shown(list) && rowNamed(list, "Dag Andersen") != null);
        rowNamed(list, "Dag Andersen").performClick();

        waitUntil(() -> EntryDetailsActivity.class.getName().equals(AppHarness.peekNext()));
        Activity card = AppHarness.next(screen);
        View transfer = card.findViewById(R.id.phonenumber_call_transfer);
        assertTrue(shown(transfer));
        // In transfer mode the card hides its SMS button and shows the transfer button instead.
        assertFalse(shown(card.findViewById(R.id.phonenumber_sms_button)));
        transfer.performClick();

        waitUntil(() -> card.isFinishing());
        // The target is the contact's own number from the card, not anything typed.
        assertEquals("+4795123456", harness.state().transfers.get(0).transferTo);
        // Robolectric does not pass results between activities by itself. The test checks that the
        // card was started for a result, with a non-negative request code, and then hands the
        // card's result code and intent to the screen.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue("the card answers the screen", started.requestCode >= 0);
        shadowOf(screen).receiveResult(started.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // The screen finishes when the card reports the transfer.
        assertTrue(screen.isFinishing());
    }

    /** T3: the network fails; the transfer goes by SMS to the switchboard once the SMS permission is given. */
    @Test
    public void transfersBySmsWhenTheNetworkFails() throws Exception {
        // Denying SEND_SMS first forces the SMS path to ask for the permission.
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        signIn();
        answerCallFrom(CALLER);
        phoneIndexesItsContacts();
        CallTransferLookupActivity screen = openTransferScreen();
        screen.getSearchField().setText("Dag");
        RecyclerView list = screen.findViewById(R.id.transfer_recycler_view);
        waitUntil(() -> shown(list) && rowNamed(list, "Dag Andersen") != null);

        // Binding port 0 takes a free local port. Closing the socket leaves that port with nothing
        // listening, so requests to mb.server.url are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mb.server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // This taps the row's action view rather than the row, which in T2 opened the card. The
        // failed request then leads to an AlertDialog.
        rowNamed(list, "Dag Andersen").findViewById(R.id.list_item_action_view).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the dialog requests SEND_SMS instead of sending, because the permission is
        // still denied.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS);
        // The test delivers the grant itself, with the request code the screen used.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS goes to the fixed switchboard number, and its text is "TRANSFER " followed by
        // the contact's number.
        assertEquals("19982", sms.getDestinationAddress());
        assertEquals("TRANSFER +4795123456", sms.getText());
        assertTrue(screen.isFinishing());
    }

    /** No answered call: the "not in call" dialog; the switchboard refuses: the "failed" dialog; text is no number. */
    @Test
    public void transferNeedsACallAndTellsWhyItFailed() {
        // No call is answered in this part, so the first transfer must be refused by the app
        // itself.
        signIn();
        CallTransferLookupActivity screen = openTransferScreen();
        View manual = screen.findViewById(R.id.search_manual);
        // "22x" is not a number. Nothing becomes visible to wait for, so idle() and a negative
        // assertion are used.
        screen.getSearchField().setText("22x");
        idle();
        assertFalse(shown(manual));
        screen.getSearchField().setText("22334455");
        waitUntil(() -> shown(manual));
        screen.getSearchField().setText("22y");
        waitUntil(() -> !shown(manual)); // text after a number hides the number's row again
        screen.getSearchField().setText("22334455");
        waitUntil(() -> shown(manual));
        // Without an answered call, tapping the row only shows the "not in call" dialog.
        manual.findViewById(R.id.simple_list_item_container).performClick();
        idle();
        assertEquals(screen.getString(R.string.call_transfer_not_in_call), dialogMessage());
        // Nothing reached the switchboard.
        assertTrue(harness.state().transfers.isEmpty());

        answerCallFrom(CALLER);
        // The switchboard records the next transfer but answers it with a failure.
        harness.state().transfersFail = true;
        CallTransferLookupActivity again = openTransferScreen();
        again.getSearchField().setText("22334455");
        waitUntil(() -> shown(again.findViewById(R.id.search_manual)));
        again.findViewById(R.id.search_manual).findViewById(R.id.simple_list_item_container).performClick();
        // The request is recorded, with size 1, and the "failed" dialog is shown. Both are polled
        // together because the answer arrives asynchronously.
        waitUntil(() -> harness.state().transfers.size() == 1 && ShadowDialog.getLatestDialog().isShowing()
                && again.getString(R.string.call_transfer_failed).equals(dialogMessage()));
        // Unlike the success in T1, a refused transfer leaves the screen open.
        assertFalse(again.isFinishing());
    }

    /**
     * Reads the message view of the most recent dialog. If no dialog has been shown,
     * getLatestDialog gives null and this throws.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Signs in; the tutorial that the main screen opens over itself is left at once. */
    private void signIn() {
        harness.signIn();
        idle();
        // Pops every activity start queued so far, including the tutorial, so later
        // getNextStartedActivity calls see only what the test causes.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Looks only at the children currently attached to the list and matches the full name exactly.
     * It returns null otherwise, so callers poll it with waitUntil.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.list_item_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The index alarm that the main screen set goes off, and the phone's contacts are indexed for the dialer. */
    private static void phoneIndexesItsContacts() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        try {
            // Fires the first scheduled alarm's PendingIntent, which must be the index alarm. A
            // cancelled intent becomes an AssertionError so the helper needs no throws clause.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Lets the alarm's work run so it can queue the DialerIndexService start.
        idle();
        // Robolectric records service starts without running them. The service is therefore built
        // from the queued intent and given one startCommand, with flags 0 and start id 1.
        Service index = Robolectric.buildService(DialerIndexService.class, startedService(DialerIndexService.class))
                .create().startCommand(0, 1).get();
        // Indexing is complete when the service stops itself.
        waitUntil(() -> shadowOf(index).isStoppedBySelf());
    }

    /**
     * Pops started services until one of the given class appears, and skips any others. If none is
     * queued, getNextStartedService gives null and the loop throws.
     */
    private static Intent startedService(Class<? extends Service> type) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The phone rings with a call from the number and the user answers it; the app's call-state service follows. */
    private static void answerCallFrom(String number) {
        Intent started = startedService(AutoSearchService.class);
        // The queued AutoSearchService is created, and its binder is registered so the app's
        // bindService calls reach this instance.
        Service service = Robolectric.buildService(AutoSearchService.class, started).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AutoSearchService.class), service.onBind(started));
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing followed by off-hook is an answered call. The order matters because the service
        // tracks the state transitions for this number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        idle();
    }

    /** The transfer action, as the call overlay and its notification send it. */
    private static CallTransferLookupActivity openTransferScreen() {
        // The intent is built as the overlay and notification build it, with NEW_TASK because it
        // starts from outside an activity.
        Intent intent = TransferIntent.create(PhoneNumber.parse(CALLER)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
        // Resolving through the package manager checks the manifest's intent filter, not only the
        // activity class.
        assertEquals(CallTransferLookupActivity.class.getName(), target.activityInfo.name);
        // setup() carries the screen through create, start and resume so its views and search are
        // live.
        Activity screen = Robolectric.buildActivity(CallTransferLookupActivity.class, intent).setup().get();
        idle();
        return (CallTransferLookupActivity) screen;
    }
}
