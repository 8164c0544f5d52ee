/*
 * Robolectric tests for the dialer, the toolbar contact search, the company directory search and
 * the conference lookup screens, run against the test server and its recorded requests. Most tests
 * build an activity directly, follow started activities with next, and forward results with
 * receiveResult. The paging tests control timing by holding the lock on app.state(): they check
 * that server request threads are blocked on it, count messages queued for the main looper, and
 * release the lock to let exactly one answer through. This ordering makes a page of an older query
 * answer after a new query has been typed. pagesAsked then shows the page numbers requested per
 * query.
 */
package com.talrimex.mbedriftsnett.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceParticipantLookupActivity;
import com.talrimex.mbedriftsnett.activity.favorite.EditFavoriteActivity;
import com.talrimex.mbedriftsnett.activity.favorite.FavoriteLookupActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchActivity;
import com.talrimex.mbedriftsnett.activity.search.SearchConfigFactory;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchActivity;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R7-R9, R11, R12: the dialer, the search screens and the lookup screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchScreensTest {

    /**
     * Fresh app and server state per test; app.state() holds the request log, the server flags and
     * the lock used to hold requests.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** R7: keypad digits find a contact by the letters of its name, and the call button calls the typed number. */
    @Test
    public void dialerFindsByKeypadLettersAndCalls() {
        MainActivity main = app.signIn();
        // The dialer is a SearchActivity launched with the default dialer config, built and set up
        // directly instead of from main.
        Activity dialer = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createLaunchIntent(main, SearchConfigFactory.createDialerDefault(main))).setup().get();
        RecyclerView list = dialer.findViewById(R.id.search_results_recyclerview);
        // On the keypad 5-6-8-8 spells K-N-U-T, so "Knut Moen" must show while "Anne Johansen"
        // must not.
        press(dialer, R.id.t9_dialer_tile_5, R.id.t9_dialer_tile_6, R.id.t9_dialer_tile_8, R.id.t9_dialer_tile_8);
        waitUntil(() -> rows(list).contains("Knut Moen") && !rows(list).contains("Anne Johansen"));

        // A long press on back clears every typed digit; the call URI tel:4812 below holds only
        // the digits typed after it.
        dialer.findViewById(R.id.t9_dialer_header_backbutton).performLongClick();
        press(dialer, R.id.t9_dialer_tile_4, R.id.t9_dialer_tile_8, R.id.t9_dialer_tile_1, R.id.t9_dialer_tile_2);
        waitUntil(() -> rows(list).contains("Thomas Bråten"));
        // Earlier started activities are cleared so that the next one taken is the call intent.
        shadowOf(app()).clearNextStartedActivities();
        dialer.findViewById(R.id.dialer_call_button).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4812", call.getDataString());
    }

    /** R8: the toolbar search of the favourite form picks a contact by name and hands it back to the form. */
    @Test
    public void toolbarSearchPicksContactForTheCaller() {
        app.signIn();
        // The favourite form is built on its own so that the search result goes straight back to
        // it.
        Activity form = Robolectric.buildActivity(EditFavoriteActivity.class).setup().get();
        form.findViewById(R.id.mb_toolbar_search_container).performClick();
        Activity search = next(form);
        RecyclerView list = search.findViewById(R.id.search_results_recyclerview);
        ((EditText) search.findViewById(R.id.search_toolbar_input_field)).setText("Sig");
        waitUntil(() -> rows(list).contains("Sigrid Myhre"));
        // Picking a row finishes the search with RESULT_OK; the form only receives the contact
        // once that result is forwarded.
        row(list, "Sigrid Myhre").performClick();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(form).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Sigrid Myhre", ((TextView) form.findViewById(R.id.edit_favorite_name)).getText().toString());
        // The number is filled in with the +47 international prefix.
        assertEquals("+4798765432", ((TextView) form.findViewById(R.id.edit_favorite_number)).getText().toString());
    }

    /** R9: the "search the company directory" row of a search opens the remote search with the typed query. */
    @Test
    public void searchRowSearchesTheCompanyDirectory() {
        Activity remote = openCompanySearch("Lager");
        assertTrue(remote instanceof SourceSearchActivity);
        RecyclerView results = remote.findViewById(R.id.search_results_recyclerview);
        // Advances the main looper clock by 300 ms so that work posted with a delay after typing
        // runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The four directory hits for "Lager" must appear in this order.
        waitUntil(() -> rows(results).equals(Arrays.asList("Oda Hagen", "Nils Haugen", "Pål Johannessen", "Terje Nygård")));
        assertFalse(pagesAsked("Lager").isEmpty());

        // With the server refusing every request, the failed search must show server_error once.
        app.state().serviceUnavailable = true; // a failed search is told once, and not asked again by itself
        ((EditText) remote.findViewById(R.id.search_toolbar_input_field)).setText("Prosjekt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> remote.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // Waits 500 ms of real time to give any automatic retry a chance to happen before the page
        // count is checked.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Only page 1 of "Prosjekt" was asked, so the failure was not retried by itself.
        assertEquals(Arrays.asList("1"), pagesAsked("Prosjekt"));
    }

    /** R9: a new query pages from its own first page, though a page of the query before answers after it was typed. */
    @Test
    public void companySearchPagesTheNewQueryWhenAnOlderPageAnswersLate() throws Exception {
        Activity remote = openCompanySearch("Lager");
        // With two results per page, the four "Prosjekt" names span two pages, and paging goes on
        // to ask for page 3.
        app.state().corporatePageSize = 2;
        RecyclerView results = remote.findViewById(R.id.search_results_recyclerview);
        EditText input = remote.findViewById(R.id.search_toolbar_input_field);
        List<String> project = Arrays.asList("Øystein Henriksen", "Åse Lund", "Eirik Sørensen", "Astrid Ødegård");
        int pending;
        // While the test holds the lock on the state, server threads that reach it are blocked.
        // The queue size is read before release so that awaitAnswer can see the answer arrive.
        synchronized (app.state()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            awaitHeldRequest();
            pending = pendingOnScreen();
        }
        // The lock is released here; the wait ends once the answer has been posted to the main
        // looper, without running it.
        awaitAnswer(pending);
        // The first page of "Lager" (two rows) is shown, its second page is then held at the
        // server, and "Prosjekt" is typed before that page answers.
        synchronized (app.state()) { // the second page of "Lager" waits at the server while "Prosjekt" is typed
            waitUntil(() -> rows(results).size() == 2);
            awaitHeldRequest();
            input.setText("Prosjekt");
            AppHarness.idle();
            pending = pendingOnScreen();
        }
        // Lets the late "Lager" page answer and waits until it has been posted to the main looper.
        awaitAnswer(pending);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> pagesAsked("Prosjekt").contains("3"));
        // "Prosjekt" pages from 1 to 3, not from the page count the older query had reached.
        assertEquals(Arrays.asList("1", "2", "3"), pagesAsked("Prosjekt"));
        // Rows must equal the four "Prosjekt" names exactly, with no "Lager" rows mixed in from
        // the late page.
        waitUntil(() -> rows(results).equals(project));

        // Port 0 lets the system choose a free loopback port, with a backlog of one connection.
        // The server accepts the request but never answers it, which stands for a slow line.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // "Lager" again, on a slow line
            // The app reads the server URL from this system property, so the "Lager" search
            // connects to the slow socket; the URL is set back once the connection has been
            // accepted.
            System.setProperty("mb.server.url", "http://127.0.0.1:" + slow.getLocalPort());
            input.setText("Lager");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // accept fails after 10 seconds if the search never connects.
            slow.setSoTimeout(10000);
            Socket held = slow.accept();
            System.setProperty("mb.server.url", app.server().url());
            // Inside the lock, the first page of "Prosjekt" is held at the server. Closing the
            // held socket then makes the "Lager" request fail, and that failure is awaited on the
            // main queue. Only then is the lock released, so "Prosjekt" answers after the failure.
            synchronized (app.state()) { // its first page fails only after the first page of "Prosjekt" is on its way
                input.setText("Prosjekt");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                awaitHeldRequest();
                pending = pendingOnScreen();
                held.close();
                slow.close();
                awaitAnswer(pending);
                pending = pendingOnScreen();
            }
        }
        awaitAnswer(pending);
        waitUntil(() -> pagesAsked("Prosjekt").size() >= 6);
        // The second round again asks pages 1, 2 and 3: the failure of the older query neither
        // stops nor shifts the paging of the new one.
        assertEquals(Arrays.asList("1", "2", "3", "1", "2", "3"), pagesAsked("Prosjekt"));
        waitUntil(() -> rows(results).equals(project));
    }

    /** R11: the favourites picker lists the favourites with their presence; a pick adds the participant. */
    @Test
    public void favouritesPickerShowsPresenceAndAddsParticipant() {
        // The favourites are stored after sign-in but before the lookup screen is built, so the
        // picker sees both.
        MainActivity main = app.signIn();
        FavoritesDatabase favourites = new FavoritesDatabase(main);
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4722334415", "Anne Johansen"));
        favourites.createOrUpdateFavorite(new FavoriteEntry(null, "+4722334441", "Vigdis Halvorsen"));
        Activity lookup = Robolectric.buildActivity(ConferenceParticipantLookupActivity.class).setup().get();
        AppHarness.idle();
        lookup.findViewById(R.id.lookup_favorite_item).performClick();
        Activity picker = next(lookup);
        RecyclerView list = picker.findViewById(R.id.search_results_recyclerview);

        // The picker must list exactly the two favourites by name and have asked presence for
        // Anne's number.
        waitUntil(() -> rows(list).equals(Arrays.asList("Anne Johansen", "Vigdis Halvorsen")) && presenceAskedFor("+4722334415"));
        // ring returns the resource id the row's status background was created from; Anne must
        // show the busy ring.
        waitUntil(() -> ring(row(list, "Anne Johansen")) == R.drawable.bg_status_busy);
        row(list, "Vigdis Halvorsen").performClick();
        // Picking Vigdis stores her as the first conference participant in the favourites
        // database.
        assertEquals("Vigdis Halvorsen", favourites.getAllParticipants().get(0).getName());
    }

    /** R12: the lookup screen offers the favourites row (the conference lookup keeps recent numbers hidden). */
    @Test
    public void lookupScreenOffersFavourites() {
        app.signIn();
        Activity lookup = Robolectric.buildActivity(ConferenceParticipantLookupActivity.class).setup().get();
        AppHarness.idle();
        TextView favouritesRow = lookup.findViewById(R.id.favorite_lookup_entry_item_title);
        assertEquals(lookup.getString(R.string.lookup_favorites_conference), favouritesRow.getText().toString());
        // The recent-numbers list of the conference lookup stays GONE.
        assertEquals(View.GONE, lookup.findViewById(R.id.lookup_recently_used_recyclerview).getVisibility());
        assertEquals(lookup.getString(R.string.search_hint),
                ((TextView) lookup.findViewById(R.id.mb_toolbar_search_field)).getText().toString());

        lookup.findViewById(R.id.lookup_favorite_item).performClick();
        // The favourites row starts FavoriteLookupActivity for a result, which Robolectric records
        // with the started-for-result intent.
        Intent picker = shadowOf(lookup).getNextStartedActivityForResult().intent;
        assertEquals(FavoriteLookupActivity.class.getName(), picker.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static void press(Activity dialer, int... tiles) {
        // Clicks the tiles in the given order, each one adding its digit to the query.
        for (int tile : tiles) {
            dialer.findViewById(tile).performClick();
        }
    }

    /** Names of the rows on screen; other rows as [title]. */
    static List<String> rows(RecyclerView list) {
        // Only children currently laid out are read. Rows with neither a name nor a title view are
        // skipped; title rows are wrapped in brackets so they cannot be mistaken for names.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.list_item_name);
            TextView title = list.getChildAt(i).findViewById(R.id.simple_list_item_title);
            if (name != null) {
                out.add(name.getText().toString());
            } else if (title != null) {
                out.add("[" + title.getText() + "]");
            }
        }
        return out;
    }

    /**
     * Unlike Screens.row, this matches the whole text, looks only at children on screen and throws
     * instead of returning null. && binds tighter than ||, so a name row matches on equal text and
     * a title row on "[title]".
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.list_item_name);
            TextView title = child.findViewById(R.id.simple_list_item_title);
            if (name != null && name.getText().toString().equals(text) || title != null && ("[" + title.getText() + "]").equals(text)) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static int ring(View row) {
        Drawable ring = row.findViewById(R.id.circle_image_container).getBackground();
        // Robolectric's drawable shadow gives the resource id the drawable was created from, or 0
        // if it was not loaded from a resource.
        return shadowOf(ring).getCreatedFromResId();
    }

    /**
     * Signs in, opens the toolbar search from the conference lookup and types query, then clicks
     * the bracketed company directory row and returns the activity that row starts.
     */
    private Activity openCompanySearch(String query) {
        app.signIn();
        Activity lookup = Robolectric.buildActivity(ConferenceParticipantLookupActivity.class).setup().get();
        lookup.findViewById(R.id.mb_toolbar_search_container).performClick();
        Activity search = next(lookup);
        RecyclerView list = search.findViewById(R.id.search_results_recyclerview);
        ((EditText) search.findViewById(R.id.search_toolbar_input_field)).setText(query);
        String companyRow = "[" + search.getString(R.string.source_search_corporate_item_title) + "]";
        waitUntil(() -> rows(list).contains(companyRow));
        row(list, companyRow).performClick();
        return next(search);
    }

    /** Messages waiting for the main thread. */
    private static int pendingOnScreen() {
        // Robolectric's paused looper queue; its size counts messages posted to the main thread
        // but not yet run.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        return queue.internalGetSize();
    }

    /** Waits, without running the screen, until an answer comes back to the main thread. */
    private static void awaitAnswer(int pending) throws InterruptedException {
        // Polls from the test thread without idling the looper, so a new message makes the count
        // exceed pending and stays queued until the looper is idled or advanced.
        awaitOffScreen(() -> pendingOnScreen() > pending);
    }

    /** Waits until a request stands at the stand-in server, held there by the lock on its state. */
    private static void awaitHeldRequest() throws InterruptedException {
        // A server thread whose name starts with "standin" and that is BLOCKED is taken to be
        // waiting for the lock the test holds on app.state().
        awaitOffScreen(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("standin") && t.getState() == Thread.State.BLOCKED));
    }

    private static void awaitOffScreen(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and gives up with an AssertionError after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** The company directory pages asked for the query, in order. */
    private List<String> pagesAsked(String query) {
        List<String> pages = new ArrayList<>();
        // The request log is read under the lock on app.state(), the same lock the tests use to
        // hold server threads.
        synchronized (app.state()) {
            for (State.Req r : app.state().requests) {
                // Only directory requests to service/nb/internal whose q parameter equals query
                // are kept, with their p parameter in recording order.
                if (r.path.equals("service/nb/internal") && query.equals(r.query.get("q"))) {
                    pages.add(r.query.get("p"));
                }
            }
        }
        return pages;
    }

    private boolean presenceAskedFor(String number) {
        synchronized (app.state()) {
            for (State.Req r : app.state().requests) {
                // Appending ";" keeps a number from matching when it is only the start of a longer
                // one: "+472233441;" does not occur in a body holding "+4722334415;".
                if (r.path.equals("rest/presence") && r.body.contains(number + ";")) {
                    return true;
                }
            }
        }
        return false;
    }
}
