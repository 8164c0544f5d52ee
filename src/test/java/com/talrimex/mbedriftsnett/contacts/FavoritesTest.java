/*
 * Robolectric tests for the favourites tab and the favourite form, driven through real activities
 * against a recorded server state. The first test seeds the favourites database before sign-in and
 * checks the sorted list, the presence request and the status rings. The second test goes from the
 * main screen's "+" menu to the form and its contact search, saves, then edits and removes the
 * favourite from the contact card. Results between activities are never delivered by themselves:
 * each test hands a finished activity's result to its caller with receiveResult. presenceBody
 * reads the requests the server recorded.
 */
package com.talrimex.mbedriftsnett.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsActivity;
import com.talrimex.mbedriftsnett.activity.favorite.EditFavoriteActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchListAdapter;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.view.common.ProgressView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

import static com.talrimex.mbedriftsnett.contacts.Screens.row;
import static com.talrimex.mbedriftsnett.contacts.Screens.text;
import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.next;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C2: the favourites tab, and adding, editing and removing a favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritesTest {

    /**
     * Gives each test a fresh app and server state; app.state() exposes the recorded requests and
     * user records that the assertions read.
     */
    @Rule
    public AppHarness app = new AppHarness();

    /** C1: the stored favourites are listed by name, their presence is asked for and shown. */
    @Test
    public void favouritesShowPresence() {
        // Both favourites are stored before sign-in, so they are already in the database when the
        // favourites tab first loads.
        FavoritesDatabase db = new FavoritesDatabase(app());
        db.createOrUpdateFavorite(new FavoriteEntry(null, "+4761234567", "Hytta"));
        db.createOrUpdateFavorite(new FavoriteEntry(null, "+4722334412", "Geir Aas"));
        MainActivity main = app.signIn();
        RecyclerView list = Screens.tab(main, 2, R.id.favorites_recyclerview);
        // The presence call is asynchronous, so the test waits until a request to rest/presence
        // has been recorded before reading its body.
        waitUntil(() -> presenceBody() != null);

        // Each number in the presence body is followed by ";", so both stored favourites must have
        // been asked for, whatever their order. The body is passed as the failure message.
        assertTrue(presenceBody(), presenceBody().contains("+4722334412;") && presenceBody().contains("+4761234567;"));
        waitUntil(() -> ((ProgressView) main.findViewById(R.id.favorites_progress_view)).isShown());
        // Rows are sorted by name, not by insertion order: "Hytta" was stored first but comes
        // second after "Geir Aas".
        assertEquals("Geir Aas", text(list.getChildAt(0), R.id.list_item_name));
        assertEquals("Hytta", text(list.getChildAt(1), R.id.list_item_name));
        // Drawables are compared by ConstantState because getDrawable returns a new instance each
        // time, while drawables loaded from the same resource share one constant state.
        assertEquals(ContextCompat.getDrawable(main, R.drawable.bg_status_unavailable).getConstantState(),
                row(list, "Geir Aas").findViewById(R.id.circle_image_container).getBackground().getConstantState());
        assertEquals(ContextCompat.getDrawable(main, R.drawable.bg_status_not_defined).getConstantState(),
                row(list, "Hytta").findViewById(R.id.circle_image_container).getBackground().getConstantState());
    }

    /** C2: "+" opens the form (a number with spaces is refused) and its search fills it in; the card renames and removes it. */
    @Test
    public void addEditAndRemoveAFavourite() {
        Screens.phoneContacts();
        MainActivity main = app.signIn();
        Screens.tab(main, 2, R.id.favorites_recyclerview);
        shadowOf(main).clickMenuItem(R.id.menu_add_favorite);
        EditFavoriteActivity editor = next(main);
        // The name is typed first, so only the number can cause the refusal that follows.
        type(editor, R.id.edit_favorite_name_layout, "Dag");
        // "951 23 456" contains spaces, so saving must put favorite_number_invalid on the number
        // layout and keep the editor open.
        type(editor, R.id.edit_favorite_number_layout, "951 23 456");
        editor.findViewById(R.id.edit_favorite_save_button).performClick();
        assertEquals(editor.getString(R.string.favorite_number_invalid),
                ((TextInputLayout) editor.findViewById(R.id.edit_favorite_number_layout)).getError().toString());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.mb_toolbar_search_container).performClick();
        Activity search = next(editor);
        ((EditText) search.findViewById(R.id.search_toolbar_input_field)).setText("Dag");
        RecyclerView hits = search.findViewById(R.id.search_results_recyclerview);
        waitUntil(() -> row(hits, "Dag Andersen") != null);
        row(hits, "Dag Andersen").performClick();
        // Robolectric does not route activity results by itself, so the search screen's result
        // code and intent are handed to the editor here.
        shadowOf(editor).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        editor.findViewById(R.id.edit_favorite_save_button).performClick();
        assertTrue(editor.isFinishing());
        // The contact picked in the search replaced the typed name and number: the favourite is
        // stored under "+4795123456" with the contact's name.
        assertEquals("Dag Andersen", new FavoritesDatabase(app()).getFavoriteByNumber("+4795123456").getName());

        // Main is paused and resumed as if the user came back from the editor; the favourites list
        // looked up next must then show the saved entry.
        Screens.backTo(main);
        RecyclerView list = Screens.tab(main, 2, R.id.favorites_recyclerview);
        row(list, "Dag Andersen").performClick();
        EntryDetailsActivity card = next(main);
        card.findViewById(R.id.phonenumber_favorite_edit).performClick();
        editor = next(card);
        type(editor, R.id.edit_favorite_name_layout, "Dag i kundeservice");
        editor.findViewById(R.id.edit_favorite_save_button).performClick();
        // The card only learns of the rename through the editor's result, which has to be
        // forwarded by hand like the search result above.
        shadowOf(card).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Dag i kundeservice", text(card, R.id.entry_details_name));

        android.widget.CheckBox star = card.findViewById(R.id.phonenumber_favorite_checkbox);
        star.performClick();
        // Cancelling the dialog stands for the Back key and must leave the favourite in place, so
        // the star is still checked afterwards.
        ShadowDialog.getLatestDialog().cancel(); // Back acts as "No"
        AppHarness.idle();
        assertTrue(star.isChecked());
        star.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals(card.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        assertNull(new FavoritesDatabase(app()).getFavoriteByNumber("+4795123456"));
        Screens.backTo(main);
        // The same list found before the card was opened now holds no favourite entries once main
        // is resumed.
        assertEquals(0, ((SourceSearchListAdapter) list.getAdapter()).getEntryItemCount());
    }

    /**
     * Types into the EditText inside a TextInputLayout. getEditText can return null, so the
     * assertion fails with a clear error instead of a NullPointerException.
     */
    private static void type(Activity activity, int layoutId, String text) {
        EditText field = ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
        assertNotNull(field);
        field.setText(text);
    }

    /**
     * Returns the body of the first recorded request to rest/presence, in recording order, or null
     * while none has been made; waitUntil polls it until it is non-null.
     */
    private String presenceBody() {
        for (State.Req req : app.state().requests) {
            if ("rest/presence".equals(req.path)) {
                return req.body;
            }
        }
        return null;
    }
}
