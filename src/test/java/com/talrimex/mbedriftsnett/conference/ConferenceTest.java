/*
 * Drives the conference screen of the main activity end to end: it seeds participants in the
 * favourites database, opens the screen from the navigation drawer, sets subject, time and
 * duration through popup menus, sends the SMS invitation and then follows on to the calendar
 * insert. The conference recorded in the harness state is checked against the contents of the SMS
 * and calendar intents. One test builds the invitation intent directly from a definition, without
 * the UI, to check the text rules for the start day, the duration wording and the calendar link.
 * The static helpers search view trees by text, pop started activities by their action and pick
 * items from the newest popup window.
 */
package com.talrimex.mbedriftsnett.conference;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.conference.Conference;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceBundle;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceDefinition;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceDefinitionBuilder;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceMessageInput;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceSMSComposer;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.testing.AppHarness;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import standin.State;

import static com.talrimex.mbedriftsnett.testing.AppHarness.app;
import static com.talrimex.mbedriftsnett.testing.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /**
     * Supplies sign-in, the recorded server state with its requests and conferences, and the
     * looper idling used throughout.
     */
    @Rule
    public final AppHarness harness = new AppHarness();

    /** K1: subject, time and duration chosen, code and conference from the stand-in, SMS invitation, calendar. */
    @Test
    public void createsConferenceSendsInvitationAndOffersCalendar() {
        MainActivity main = harness.signIn();
        FavoritesDatabase participants = new FavoritesDatabase(main);
        participants.createOrUpdateParticipant(new FavoriteEntry(null, "+4722334455", "Kari Nordmann"));
        participants.createOrUpdateParticipant(new FavoriteEntry(null, "+4799887766", "Ola Hansen"));
        openConference(main);
        // The participant list fills in asynchronously, so both seeded rows must be shown before
        // the form is filled.
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.conference_list_participants)).getChildCount() == 2);

        ((EditText) main.findViewById(R.id.conference_topic_edit)).setText("Budget");
        main.findViewById(R.id.conference_time_text).performClick();
        // Index -1 picks the last time offered; its title is kept because the SMS body must repeat
        // it as the start time.
        String time = choosePopupItem(-1);
        main.findViewById(R.id.duration_text).performClick();
        // Index 3 of the duration popup is expected to read 45 minutes; the conference's end minus
        // start must then be 45 * 60000 = 2,700,000 ms.
        assertEquals("45 minutes", choosePopupItem(3));
        main.findViewById(R.id.conference_btn_sms).performClick();

        // The conference is read from the state only after the SENDTO intent has appeared, because
        // it is created before the SMS app is started.
        Intent sms = nextStarted(Intent.ACTION_SENDTO);
        State.Conference conference = harness.state().conferences.get(0);
        String user = harness.state().mainUser().username;
        // The harness maps each conference code to the username that created it.
        assertEquals(user, harness.state().conferenceCodes.get(conference.code));
        assertEquals("Phone conference: Budget", conference.subject);
        assertEquals(45 * 60000L, conference.endTime - conference.startTime);
        assertTrue(conference.content, conference.content.contains("Kari Nordmann"));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Each participant number is followed by a semicolon, in insertion order, and the user's
        // own primary number comes last.
        assertEquals("smsto:+4722334455;+4799887766;" + harness.state().mainUser().primaryNumber,
                sms.getData().toString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("Subject: Budget\nStart: " + time + " today\nDuration: 45 minutes\n"));
        assertTrue(body, body.contains("enter the code " + conference.code));
        assertTrue(body, body.contains(conference.icalUrl));

        // Returning RESULT_OK for the SMS intent is what leads the screen to offer the calendar
        // dialog.
        shadowOf(main).receiveResult(sms, Activity.RESULT_OK, null);
        AppHarness.idle();
        AlertDialog calendarDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        calendarDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent calendar = nextStarted(Intent.ACTION_INSERT);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Budget", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals((long) conference.startTime, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The duration extra uses the ISO 8601 duration form: 45 minutes becomes PT45M.
        assertEquals("PT45M", calendar.getStringExtra(CalendarContract.Events.DURATION));
        assertTrue(calendar.getStringExtra("description").contains(conference.code));
    }

    /** K2: participants added in the lookup (a typed number through the toolbar search, a favourite), one removed. */
    @Test
    public void addsParticipantsInLookupAndRemovesOne() {
        MainActivity main = harness.signIn();
        new FavoritesDatabase(main).createOrUpdateFavorite(new FavoriteEntry(null, "+4799887766", "Ola Hansen"));
        openConference(main);
        ViewGroup participants = main.findViewById(R.id.conference_list_participants);

        main.findViewById(R.id.conference_participants_add).performClick();
        // The main activity is paused by hand so that the later resume reloads the participant
        // list; the count is awaited only after that resume.
        instrumentation().callActivityOnPause(main);
        Activity lookup = AppHarness.next(main);
        lookup.findViewById(R.id.mb_toolbar_search_container).performClick();
        Activity search = AppHarness.next(lookup);
        ((EditText) search.findViewById(R.id.search_toolbar_input_field)).setText("22334455");
        // The typed digits are shown grouped in pairs; waitForText returns the nearest clickable
        // ancestor of the matching text.
        View typed = waitForText(search, "Add 22 33 44 55 to the conference");
        typed.performClick();
        assertEquals("22 33 44 55 was added to the conference", ShadowToast.getTextOfLatestToast());
        search.onBackPressed();
        // Handing a cancelled result back to the lookup makes it finish, which the next line
        // asserts.
        shadowOf(lookup).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(lookup.isFinishing());
        instrumentation().callActivityOnResume(main);
        waitUntil(() -> participants.getChildCount() == 1);

        main.findViewById(R.id.conference_participants_add).performClick();
        instrumentation().callActivityOnPause(main);
        lookup = AppHarness.next(main);
        lookup.findViewById(R.id.lookup_favorite_item).performClick();
        Activity favorites = AppHarness.next(lookup);
        waitForText(favorites, "Ola Hansen").performClick();
        assertEquals("Ola Hansen was added to the conference", ShadowToast.getTextOfLatestToast());
        favorites.onBackPressed();
        shadowOf(lookup).receiveResult(favorites.getIntent(), Activity.RESULT_CANCELED, null);
        instrumentation().callActivityOnResume(main);
        waitUntil(() -> participants.getChildCount() == 2);

        // Climbs two parents from the name text to reach the row that holds its remove button.
        View ola = (View) findText(participants, "Ola Hansen").getParent().getParent();
        ola.findViewById(R.id.remove_button).performClick();
        assertEquals(1, participants.getChildCount());
        // The remaining row shows the number after " - " in pair grouping, while the database
        // keeps the full international form.
        assertTrue(findText(participants, " - 22 33 44 55") != null);
        assertEquals("+4722334455", new FavoritesDatabase(main).getAllParticipants().get(0).getNumber());
    }

    /** An empty subject takes the code's default, an unchosen duration is left out; without participants nothing is created and the user is told. */
    @Test
    public void emptySubjectTakesDefaultAndNoParticipantsIsRefused() {
        MainActivity main = harness.signIn();
        new FavoritesDatabase(main).createOrUpdateParticipant(new FavoriteEntry(null, "+4722334455", "Kari Nordmann"));
        openConference(main);
        ViewGroup participants = main.findViewById(R.id.conference_list_participants);
        waitUntil(() -> participants.getChildCount() == 1);

        // No subject has been typed and no duration chosen, and the invitation is still sent.
        main.findViewById(R.id.conference_btn_sms).performClick();
        String body = nextStarted(Intent.ACTION_SENDTO).getStringExtra("sms_body");
        assertTrue(body, body.contains("Subject: Not selected\n"));
        assertFalse(body, body.contains("Duration:"));
        State.Conference conference = harness.state().conferences.get(0);
        assertEquals("Phone conference: Not selected", conference.subject);
        // With no duration chosen, the end time equals the start time, giving a zero-length
        // conference.
        assertEquals(conference.startTime, conference.endTime);

        participants.getChildAt(0).findViewById(R.id.remove_button).performClick();
        // Removing the last participant hides the whole list.
        assertEquals(View.GONE, participants.getVisibility());
        main.findViewById(R.id.conference_btn_sms).performClick();
        AppHarness.idle();
        // The refusal appears as a dialog, so its text is found by searching the dialog's decor
        // view.
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                main.getString(R.string.conference_no_participants_error)) != null);
        // The count stays at one because the refused attempt creates no conference.
        assertEquals(1, harness.state().conferences.size());
    }

    /** The invitation's start line, duration and iCal line; no own number stored leaves it out of the recipients. */
    @Test
    public void invitationTextRules() {
        // Start times are built relative to now: tomorrow at 09:30, and two days after that at
        // 09:30, so the test can check both the word form and the dated form of the start line.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        Calendar later = (Calendar) tomorrow.clone();
        later.add(Calendar.DAY_OF_YEAR, 2);
        FavoriteEntry kari = new FavoriteEntry(null, "+4722334455", "Kari Nordmann");

        Intent sms = invitation(tomorrow, 60, "http://ical/1.ics", kari);
        String body = sms.getStringExtra("sms_body");
        // A start tomorrow reads "09:30 tomorrow", and 60 minutes reads "1 hour".
        assertTrue(body, body.contains("Start: 09:30 tomorrow\nDuration: 1 hour\n"));
        // A blank line follows the code, then the calendar line, then another blank line before
        // the text for calling from abroad.
        assertTrue(body, body.contains("12345678\n\nSave it in your calendar: http://ical/1.ics\n\nFrom abroad"));
        assertEquals("smsto:+4722334455;", sms.getData().toString());

        body = invitation(later, 120, null, kari).getStringExtra("sms_body");
        // A start beyond tomorrow is written as "on" plus the date in dd.MM.yyyy form; 120 minutes
        // reads "2 hours".
        assertTrue(body, body.contains("Start: 09:30 on " + new SimpleDateFormat("dd.MM.yyyy").format(later.getTime())
                + "\nDuration: 2 hours\n"));
        // A null iCal URL drops the calendar line entirely.
        assertTrue(body, !body.contains("calendar:"));
        // Under an hour the minutes are written out, so 15 gives "15 minutes".
        assertTrue(invitation(later, 15, null, kari).getStringExtra("sms_body").contains("Duration: 15 minutes\n"));
    }

    /**
     * Builds the invitation intent with no UI: a definition with a fixed subject and one
     * participant is paired with a conference holding a fixed code, id and iCal URL, then passed
     * through the message input to the composer.
     */
    private static Intent invitation(Calendar start, int minutes, String iCalUrl, FavoriteEntry participant) {
        ConferenceDefinition definition = new ConferenceDefinitionBuilder().setSubject("Budget").setDate(start)
                .setDuration(minutes).addParticipant(participant).buildDefinition();
        ConferenceBundle bundle = new ConferenceBundle(definition, new Conference("12345678", "conf-1", iCalUrl));
        return ConferenceSMSComposer.createIntent(ConferenceMessageInput.create(app(), bundle));
    }

    private static Instrumentation instrumentation() {
        return InstrumentationRegistry.getInstrumentation();
    }

    private static View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        // The one-element array lets the polled lambda hand the found view out of its scope.
        waitUntil(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        View row = found[0];
        // Walks up the parents until it reaches a clickable view, since that view, not the bare
        // text, takes the click.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Waits for an activity started with the action, passing over others started before it. */
    static Intent nextStarted(String action) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            // Each poll drains started activities until one carries the action; non-matching
            // intents are popped and lost for good.
            while (found[0] == null && (intent = shadowOf(app()).getNextStartedActivity()) != null) {
                found[0] = action.equals(intent.getAction()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void openConference(MainActivity main) {
        // Idles before and after the click, so the drawer is ready and the fragment switch has
        // finished.
        AppHarness.idle();
        View item = findText(main.findViewById(R.id.drawer_list), main.getString(R.string.conference_fragment_title));
        item.performClick();
        AppHarness.idle();
    }

    /**
     * Depth-first search that returns the first match in child order, or null if there is none;
     * contentEquals compares the CharSequence, so styled text also matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an item of the popup menu just shown (-1: the last) and returns its title. */
    static String choosePopupItem(int index) {
        AppHarness.idle();
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists added window views in order, and the last one is taken as the newest
        // popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // For an adapter of 6 items, index -1 gives position 5.
        int position = index < 0 ? list.getAdapter().getCount() - 1 : index;
        String title = list.getAdapter().getItem(position).toString();
        // No item view is passed, and the position also serves as the item id.
        list.performItemClick(null, position, position);
        AppHarness.idle();
        return title;
    }

    /**
     * Depth-first search for the first ListView in the tree, returning null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
