package com.talrimex.mbedriftsnett.search;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.fragment.search.NumberEntryDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R1-R6: the main screen's Search tab with its company, contacts and public sub-tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTabTest {

    @Rule
    public AppHarness app = new AppHarness();

    private Activity main;
    private RecyclerView list;
    private AutoCompleteTextView field;

    /** R1: the whole directory, the next page on scrolling to the end, a typed search; "no hits" stays while typing on. */
    @Test
    public void corporateSearchPagesOnScroll() {
        openSearchTab(app.signIn());
        waitUntil(() -> rows().contains("Geir Aas"));
        SourceSearchListAdapter adapter = (SourceSearchListAdapter) list.getAdapter();
        assertEquals(20, adapter.getEntryItemCount());
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil(() -> requested("service/nb/internal", "p", "2") && adapter.getEntryItemCount() > 20);

        search("Lager");
        waitUntil(() -> rows().equals(Arrays.asList("Oda Hagen", "Nils Haugen", "Pål Johannessen", "Terje Nygård")));
        assertTrue(requested("service/nb/internal", "q", "Lager"));

        String noHits = "[" + main.getString(R.string.search_corporate_no_hits) + "]";
        search("Zzz");
        waitUntil(() -> rows().equals(Arrays.asList(noHits)));
        field.append("q");
        AppHarness.idle();
        assertEquals(Arrays.asList(noHits), rows());
    }

    /** R2: typing in the contacts sub-tab lists the phone's matching contacts. */
    @Test
    public void contactsSearchListsPhoneContacts() {
        openSearchTab(app.signIn());
        subTab(1);
        field.setText("an");
        waitUntil(() -> rows().equals(Arrays.asList("Anne Johansen", "Dag Andersen")));
    }

    /** R3: the public directory; a query below its minimum shows the hint row instead. */
    @Test
    public void publicDirectorySearch() {
        openSearchTab(app.signIn());
        field.setText("B");
        subTab(2);
        waitUntil(() -> rows().contains("[" + main.getString(R.string.search_opplysningen_no_hits) + "]"));
        assertTrue(shown(main.getString(R.string.source_search_empty_minumum_characters, 2)));

        search("Bakeriet");
        waitUntil(() -> rows().equals(Arrays.asList("Bakeriet på Hjørnet AS")));
        assertTrue(requested("service/nb/text", "q", "Bakeriet"));
    }

    /** R4: a search is kept in the history and offered again while typing; picking it searches. */
    @Test
    public void historySuggestsEarlierQueries() {
        openSearchTab(app.signIn());
        search("Lager");
        waitUntil(() -> rows().contains("Nils Haugen"));

        field.setText("La");
        field.showDropDown();
        waitUntil(() -> field.isPopupShowing() && field.getAdapter().getCount() == 1);
        assertEquals("Lager", field.getAdapter().getItem(0));
        app.state().requests.clear();
        field.setListSelection(0);
        field.performCompletion();
        waitUntil(() -> requested("service/nb/internal", "q", "Lager") && rows().contains("Nils Haugen"));
        assertEquals("Lager", field.getText().toString());
    }

    /** R5: a contact who is a colleague gets the presence ring the server reports for the number. */
    @Test
    public void contactResultsShowPresence() {
        openSearchTab(app.signIn());
        subTab(1);
        field.setText("Anne");
        waitUntil(() -> rows().equals(Arrays.asList("Anne Johansen")));
        waitUntil(() -> presenceAskedFor("+4795111222") && ring(0) == R.drawable.bg_status_busy);
    }

    /** R6: the directory fetched at sign-in is shown from the phone when the server does not answer. */
    @Test
    public void offlineCopyShownWithoutServer() {
        MainActivity first = app.signIn();
        waitUntil(() -> new NumberEntryDatabase(first).getCorporateEntries().size() == 20);
        first.finish();
        app.state().serviceUnavailable = true;

        openSearchTab(AppHarness.launch());
        waitUntil(() -> rows().contains("Geir Aas") && requested("service/nb/internal", "p", "1"));
        AppHarness.idle();
        assertTrue(rows().contains("Geir Aas"));
    }

    // ------------------------------------------------------------------ helpers

    private void openSearchTab(Activity activity) {
        main = activity;
        list = main.findViewById(R.id.search_result_recyclerview);
        // a user opens the tab once the app has settled: its first directory page, fetched behind the call log, is in
        // (offline, the tab shows the phone's copy when it opens)
        waitUntil(() -> app.state().serviceUnavailable || ((SourceSearchListAdapter) list.getAdapter()).getEntryItemCount() > 0);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(0);
        strip.getChildAt(1).performClick();
        field = main.findViewById(R.id.search_header_autocomplete);
    }

    private void subTab(int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.search_header_tab_layout)).getChildAt(0);
        strip.getChildAt(index).performClick();
    }

    private void search(String query) {
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Names of the rows on screen; other rows as [title]. */
    private List<String> rows() {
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

    private boolean shown(String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.simple_list_item_subtitle);
            if (subtitle != null && subtitle.getVisibility() == View.VISIBLE && text.equals(subtitle.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The drawable resource of the presence ring around row i's picture. */
    private int ring(int i) {
        Drawable ring = list.getChildAt(i).findViewById(R.id.circle_image_container).getBackground();
        return shadowOf(ring).getCreatedFromResId();
    }

    private boolean requested(String path, String key, String value) {
        synchronized (app.state()) {
            for (State.Req r : app.state().requests) {
                if (r.path.equals(path) && value.equals(r.query.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean presenceAskedFor(String number) {
        synchronized (app.state()) {
            for (State.Req r : app.state().requests) {
                if (r.path.equals("rest/presence") && r.body.contains(number + ";")) {
                    return true;
                }
            }
        }
        return false;
    }
}
