/*
 * Exercises the call log tab of the main activity, and the contact card opened from its rows, at a
 * fixed screen size. Calls are put into the signed-in user's call log in the harness server state,
 * most of them before sign-in; the Screens helpers switch tabs and find rows and texts. Opening a
 * card waits until the harness has recorded one more presence request, so the card assertions run
 * after its presence data has been fetched. The tests cover grouping with presence and the
 * later-contact marker, a pull to refresh, the card fields, the card actions, and rows for unknown
 * and hidden callers.
 */
package com.talrimex.mbedriftsnett.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.State;

import static com.talrimex.mbedriftsnett.contacts.Screens.row;
import static com.talrimex.mbedriftsnett.contacts.Screens.text;
import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C3-C5: the call log tab, and the contact card opened from one of its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallLogTest {

    /**
     * Provides sign-in, idling and the server state whose call log and requests the tests read and
     * change.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** C3: calls come grouped (same number and type in a row), with presence and the later-contact flag; a pull fetches anew. */
    @Test
    public void callLogShowsGroupsPresenceAndLaterContact() throws Exception {
        // Called first, before any calls are recorded or the user signs in.
        Screens.phoneContacts();
        call(5, "INCOMING", "+4722334415");
        State.LaterContact notCalledBack = new State.LaterContact();
        notCalledBack.result = "NO_LATER_CONTACT";
        // The later-contact result set on this call should put the later-contact icon on its row,
        // which is asserted below.
        call(3, "MISSED", "+4722334422").laterContact = notCalledBack;
        MainActivity main = app.signIn();
        RecyclerView log = Screens.tab(main, 0, R.id.call_log_recyclerview);

        // The number in brackets is the row's group size.
        View anne = row(log, "Anne Johansen (2)");
        assertNotNull(anne);
        // Drawables are compared by their constant state because getDrawable returns a new
        // instance on each call.
        assertEquals(ContextCompat.getDrawable(main, R.drawable.bg_status_busy).getConstantState(),
                anne.findViewById(R.id.circle_image_container).getBackground().getConstantState());
        assertTrue(AppHarness.shown(row(log, "Frode Nilsen").findViewById(R.id.list_item_image_later_contact)));

        // This call is added after the log has loaded, so its row appears only after a refresh.
        call(1, "MISSED", "+4722334421");
        SwipeRefreshLayout swipe = main.findViewById(R.id.call_log_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and invoked directly rather than through a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> row(log, "Eva Pedersen") != null);
    }

    /** C4: a colleague's row opens the card with name, number, e-mail, address, department, custom field, about me and status. */
    @Test
    public void rowOpensTheContactCard() {
        Screens.phoneContacts();
        MainActivity main = app.signIn();
        EntryDetailsActivity card = openCard(main, "Dag Andersen");

        assertEquals("Dag Andersen", text(card, R.id.entry_details_name));
        // A mobile number is shown in national 3-2-3 grouping.
        assertEquals("951 23 456", text(card.findViewById(R.id.entry_details_phone_a), R.id.phonenumber_view_phone));
        assertEquals("dag.andersen@fjordvikbygg.example", text(card, R.id.entry_details_email));
        assertEquals("Kundeservice", text(card, R.id.entry_details_department));
        assertEquals("Storgata 12", text(card, R.id.entry_details_addressline1));
        assertEquals("0155 Oslo", text(card, R.id.entry_details_addressline2));
        assertEquals("Vakttelefon", text(card, R.id.custom_field_header_view));
        assertEquals("Teamleder i kundeservice siden 2015.", text(card, R.id.entry_details_text_about));
        assertEquals(card.getString(R.string.entry_details_outgoing), text(card, R.id.entry_details_text_call_status));
        assertTrue(AppHarness.shown(card.findViewById(R.id.entry_details_status_text)));
    }

    /** C5: from the card, e-mail and map open their apps, the star stores a favourite, and "add to contacts" saves it in the phone. */
    @Test
    public void cardActions() {
        Screens.phoneContacts();
        MainActivity main = app.signIn();
        EntryDetailsActivity card = openCard(main, "Dag Andersen");

        card.findViewById(R.id.entry_details_layout_email).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("mailto:dag.andersen@fjordvikbygg.example", mail.getDataString());
        card.findViewById(R.id.entry_details_layout_address).performClick();
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:") && map.getDataString().contains("Storgata"));

        card.findViewById(R.id.entry_details_phone_a).findViewById(R.id.phonenumber_favorite_checkbox).performClick();
        // The star stores the favourite under the full international number.
        assertEquals("Dag Andersen", new FavoritesDatabase(card).getFavoriteByNumber("+4795123456").getName());

        // The second card is for a row not in the phone's contacts, which is why the
        // add-to-contacts item is visible.
        card = openCard(main, "Rørlegger Svendsen AS");
        assertTrue(shadowOf(card).getOptionsMenu().findItem(R.id.menu_add_contact).isVisible());
        shadowOf(card).clickMenuItem(R.id.menu_add_contact);
        ListView accounts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The last entry in the account list is the phone's own storage, and picking it saves the
        // contact there.
        int phone = accounts.getCount() - 1;
        assertEquals(card.getString(R.string.entrydetails_save_phone), accounts.getItemAtPosition(phone));
        accounts.performItemClick(null, phone, phone);
        AppHarness.idle();
        assertEquals(1, countPhoneContacts("Rørlegger Svendsen AS"));
        assertFalse(shadowOf(card).getOptionsMenu().findItem(R.id.menu_add_contact).isVisible());
    }

    /** Rows without a name: an unknown caller's card is titled with the number; a hidden number opens no card. */
    @Test
    public void unnamedAndHiddenCallers() {
        // Only a number with no name is recorded, so its row shows the unknown label.
        call(2, "INCOMING", "+4799887766");
        MainActivity main = app.signIn();
        RecyclerView log = Screens.tab(main, 0, R.id.call_log_recyclerview);

        row(log, main.getString(R.string.common_unknown)).performClick();
        EntryDetailsActivity card = next(main);
        assertEquals("+4799887766", text(card, R.id.entry_details_name));

        View hidden = null;
        // Scans the shown rows for the hidden-number label; the last matching row is kept.
        for (int i = 0; i < log.getChildCount(); i++) {
            if (text(log.getChildAt(i), R.id.list_item_number).equals(main.getString(R.string.hidden_number))) {
                hidden = log.getChildAt(i);
            }
        }
        hidden.performClick();
        assertEquals(main.getString(R.string.call_log_disabled_item_toast), ShadowToast.getTextOfLatestToast());
        // peekNext gives the next started activity's class name, and a hidden row must not start
        // the card.
        assertNotEquals(EntryDetailsActivity.class.getName(), AppHarness.peekNext());
    }

    /**
     * Records the presence request count before the click, then waits until it grows, so a request
     * made before the click cannot satisfy the wait.
     */
    private EntryDetailsActivity openCard(MainActivity main, String name) {
        int before = presenceRequests();
        RecyclerView log = Screens.tab(main, 0, R.id.call_log_recyclerview);
        row(log, name).performClick();
        EntryDetailsActivity card = next(main);
        waitUntil(() -> presenceRequests() > before);
        AppHarness.idle();
        return card;
    }

    /**
     * Counts only the requests the harness recorded with the path rest/presence.
     */
    private int presenceRequests() {
        int n = 0;
        for (State.Req req : app.state().requests) {
            if ("rest/presence".equals(req.path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The timestamp is relative to now; for example, 5 minutes ago is 300,000 ms earlier. Each
     * call is inserted at index 0, so the most recently added call comes first in the list.
     */
    private State.Call call(int minutesAgo, String type, String number) {
        State.Call call = new State.Call();
        call.ts = System.currentTimeMillis() - minutesAgo * 60000L;
        call.type = type;
        call.number = number;
        app.state().mainUser().callLog.add(0, call);
        return call;
    }

    /**
     * Counts contacts with exactly this display name; try-with-resources closes the cursor.
     */
    private static int countPhoneContacts(String name) {
        try (Cursor c = app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            return c.getCount();
        }
    }
}
