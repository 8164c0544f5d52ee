/*
 * Runs the own-status, queue and operator-handling jobs end to end. Each test signs in through the
 * harness, drives the real screens with Robolectric, and then checks both what the server recorded
 * in harness.state() and what a freshly launched main screen reads back. Robolectric only records
 * activities started for a result, so open() builds the child and returnResult() hands its result
 * back; tests always call them as a pair, finishing the child before the parent gets its result.
 * Server-side effects happen in the background, so they are polled with AppHarness.waitUntil,
 * which idles the main looper between checks, rather than asserted once.
 */
package com.talrimex.mbedriftsnett.status;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.queue.details.QueueDetailsActivity;
import com.talrimex.mbedriftsnett.testing.AppHarness;
import com.talrimex.mbedriftsnett.view.status.HuntGroupView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the own status, queue and operator screens, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {

    /**
     * JUnit wraps every test in this rule: a new server, emptied app stores, granted permissions
     * and a Wi-Fi network.
     */
    @Rule
    public final AppHarness harness = new AppHarness();

    /**
     * The expected texts match the server's seeded status for the main user, which the main screen
     * reads after sign-in.
     */
    @Test // P1
    public void statusBarShowsOwnStatus() {
        Activity main = signInAndWaitForStatus();
        assertEquals("Logged in to Sentralbord", text(main, R.id.statusbar_text_queue));
        assertEquals("Display number: +4722334400", text(main, R.id.statusbar_text_display_number));
        assertEquals("På kontoret hele dagen", text(main, R.id.absence_status_message_text_view));
    }

    @Test // P2
    public void setAbsentWithForwardingIsSentAndReadBack() {
        Activity main = signInAndWaitForStatus();
        Activity absence = openAbsenceScreen(main);
        RecyclerView list = absence.findViewById(R.id.change_status_list);
        click(list, "Meeting");
        click(list, "Personal assistant"); // the collapsed forwarding row opens the choices
        click(list, "Voicemail");
        absence.findViewById(R.id.change_status_update_button).performClick();
        // Main gets the absence screen's result as it would when that screen closes, which is what
        // makes the main screen act on the change.
        returnResult(main, absence);

        State.User user = harness.state().mainUser();
        // Polled because the update reaches the server asynchronously; the reason id is the one
        // the seeded data gives the chosen reason.
        AppHarness.waitUntil(() -> user.reasonId == 1);
        assertEquals("VOICEMAIL", user.presenceForwarding.mode);
        // An end date is sent even though the test picked none.
        assertNotNull(user.toDate);
        // readBack builds a new main screen so the texts below come from a fresh server read, not
        // from the old screen's memory.
        main = readBack();
        assertEquals("Meeting", text(main, R.id.statusbar_text_message));
        assertEquals("Calls go to voicemail", text(main, R.id.statusbar_text_forwarding));

        absence = openAbsenceScreen(main);
        click((RecyclerView) absence.findViewById(R.id.change_status_list), "Available");
        returnResult(main, absence);
        // Choosing Available must clear both the reason id (back to -1) and the end date.
        AppHarness.waitUntil(() -> user.reasonId == -1 && user.toDate == null);
    }

    @Test // P2, an end date picked before the forwarding is chosen
    public void pickedEndDateOutlivesChoosingTheForwarding() {
        Activity main = signInAndWaitForStatus();
        Activity absence = openAbsenceScreen(main);
        RecyclerView list = absence.findViewById(R.id.change_status_list);
        click(list, "Meeting");
        // Two days ahead, so the picked date differs from today's default.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 2);
        // row() lays the list out so the end-time row and its date container exist as views before
        // the click; its return value is not needed.
        row(list, "Set an end time");
        absence.findViewById(R.id.specify_status_end_date_container).performClick();
        // The latest dialog is the date picker that the container click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based like Calendar.MONTH, so the fields pass straight
        // through.
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The forwarding is chosen after the date, so the date must survive the list being updated
        // for the new forwarding.
        click(list, "Personal assistant");
        click(list, "Voicemail");
        absence.findViewById(R.id.change_status_update_button).performClick();
        returnResult(main, absence);

        State.User user = harness.state().mainUser();
        AppHarness.waitUntil(() -> user.reasonId == 1);
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(user.toDate);
        // Only the day is compared, since the time of day sent is not set by the test.
        assertEquals(end.get(Calendar.DAY_OF_YEAR), sent.get(Calendar.DAY_OF_YEAR));
    }

    @Test // P2, a mistake the screen catches
    public void tooShortForwardingNumberIsRefused() {
        Activity main = signInAndWaitForStatus();
        Activity absence = openAbsenceScreen(main);
        RecyclerView list = absence.findViewById(R.id.change_status_list);
        click(list, "Travelling");
        click(list, "Personal assistant");
        click(list, "Another number…");
        // The "Another number…" row opens a support-library AlertDialog with a number field.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's view tree rather than by id.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // Two digits is a number the forwarding check refuses, as StatusRulesTest also shows for
        // the same input.
        input.setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals(absence.getString(R.string.settings_forwarding_number_error), ShadowToast.getTextOfLatestToast());
        assertFalse(absence.isFinishing());
        // The refusal shows only as a toast: the screen stays open and the server's reason id
        // stays -1, so nothing was sent.
        assertEquals(-1, harness.state().mainUser().reasonId);
    }

    @Test // P3
    public void statusTextIsSaved() {
        Activity main = signInAndWaitForStatus();
        Activity absence = openAbsenceScreen(main);
        RecyclerView list = absence.findViewById(R.id.change_status_list);
        // Clicking the row with the current status text opens the screen for editing it.
        click(list, "På kontoret hele dagen");
        Activity edit = open(absence);
        ((EditText) edit.findViewById(R.id.status_about_me)).setText("Working from home");
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        // Saving happens in the background; the edit screen finishes only once it has saved.
        AppHarness.waitUntil(edit::isFinishing);
        assertEquals("Working from home", harness.state().mainUser().freeTextStatus);
        // The result goes back to the absence screen before row() checks that its list shows the
        // new text.
        returnResult(absence, edit);
        row(list, "Working from home");
        // Going back from the absence screen is what returns its result to main.
        absence.onBackPressed();
        returnResult(main, absence);
        // First the existing main screen must show the new text, then a fresh launch must read the
        // same text back from the server.
        AppHarness.waitUntil(() -> "Working from home".equals(text(main, R.id.absence_status_message_text_view)));
        assertEquals("Working from home", text(readBack(), R.id.absence_status_message_text_view));
    }

    @Test // P4
    public void logInToOneQueue() {
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        HuntGroupView salg = huntGroup(queues, "Salg");
        // touch() sends one raw ACTION_UP event to the switch and then idles, instead of calling
        // performClick.
        touch(salg.findViewById(R.id.huntgroup_checkbox));
        // agentState looks up the agent by queue number and agent number in the server state.
        AppHarness.waitUntil(() -> "LOGGED_IN".equals(agentState("+4722002000", "+4791234567")));
        // The view is looked up anew on each poll instead of reusing the one found above.
        AppHarness.waitUntil(() -> ((SwitchCompat) huntGroup(queues, "Salg").findViewById(R.id.huntgroup_checkbox)).isChecked());

        HuntGroupView sentralbord = huntGroup(queues, "Sentralbord");
        touch(sentralbord.findViewById(R.id.huntgroup_checkbox)); // logging out asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> "LOGGED_OUT".equals(agentState("+4722001000", "+4791234567")));

        // back() presses back on the queue screen and delivers its result to main before the
        // status is read back.
        back(main, queues);
        main = readBack();
        // Logged in to Salg and out of the other queue, the bar names only Salg.
        assertEquals("Logged in to Salg", text(main, R.id.statusbar_text_queue));
    }

    @Test // P5
    public void atWorkSwitchLogsOffAndBackOnAllQueues() {
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        SwitchCompat atWork = queues.findViewById(R.id.queue_status_at_work_switch);
        assertTrue(atWork.isChecked());
        FrameLayout queueSection = queues.findViewById(R.id.status_huntgroup_layout_interceptor);
        assertEquals(0, ((ColorDrawable) queueSection.getForeground()).getAlpha()); // no veil while at work
        atWork.performClick();
        // Turning off at-work logs the agent out of the queue and sets the selected display number
        // to an empty string, which the bar shows as off.
        AppHarness.waitUntil(() -> "LOGGED_OUT".equals(agentState("+4722001000", "+4791234567"))
                && "".equals(harness.state().mainUser().selectedANumber));
        // While not at work the queue switches are disabled.
        AppHarness.waitUntil(() -> !huntGroup(queues, "Sentralbord").findViewById(R.id.huntgroup_checkbox).isEnabled());
        back(main, queues);
        Activity again = readBack();
        assertEquals("Logged out of all queues", text(again, R.id.statusbar_text_queue));
        assertEquals("Display number: off", text(again, R.id.statusbar_text_display_number));

        // The queue screen is reopened from the read-back main screen, so the switch state comes
        // from the server.
        SwitchCompat atWorkAgain = openQueueScreen(again).findViewById(R.id.queue_status_at_work_switch);
        assertFalse(atWorkAgain.isChecked());
        atWorkAgain.performClick();
        AppHarness.waitUntil(() -> "LOGGED_IN".equals(agentState("+4722001000", "+4791234567"))
                && "+4722334400".equals(harness.state().mainUser().selectedANumber));
        // Salg was never logged in during this test and stays logged out: coming back to work
        // restores only the queue that was left.
        assertEquals("LOGGED_OUT", agentState("+4722002000", "+4791234567"));
    }

    @Test // P6
    public void displayNumberOff() {
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        // The screen shows the display number in pairs without the country code, while the server
        // holds it as +4722334400.
        assertEquals("22 33 44 00", text(queues, R.id.alt_display_number_sub));
        queues.findViewById(R.id.status_alternative_number_checkbox).performClick();
        // Unchecking the alternative number sends an empty display number.
        AppHarness.waitUntil(() -> "".equals(harness.state().mainUser().selectedANumber));
        back(main, queues);
        main = readBack();
        assertEquals("Display number: off", text(main, R.id.statusbar_text_display_number));
    }

    @Test // P7
    public void chooseOneNumberNumber() {
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        Spinner spinner = queues.findViewById(R.id.status_one_number_number_spinner);
        assertTrue(AppHarness.shown(spinner));
        // Index 1 is the second one-number number in the seeded list.
        spinner.setSelection(1);
        AppHarness.waitUntil(() -> "+4722334451".equals(harness.state().mainUser().huntGroupNumber));
        // The spinner shows the value the server now holds.
        AppHarness.waitUntil(() -> "+4722334451".equals(spinner.getSelectedItem()));
    }

    @Test // P4-P7 for a user without one-number numbers
    public void queueScreenOpensWithoutOneNumberNumbers() {
        // The list is emptied in the server state before sign-in, so the app reads a user without
        // one-number numbers; the queue screen must still open, with that row hidden.
        harness.state().mainUser().oneNumberNumbers.clear();
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        assertFalse(AppHarness.shown(queues.findViewById(R.id.status_one_number_number_row)));
    }

    @Test // P8, and P9 from the details
    public void queueDetailsAndTheirOperators() {
        Activity main = signInAndWaitForStatus();
        Activity queues = openQueueScreen(main);
        // Clicking a queue's row opens its details screen for a result.
        huntGroup(queues, "Sentralbord").findViewById(R.id.hunt_group_row_container).performClick();
        Activity details = open(queues);
        assertEquals("Sentralbord", text(details, R.id.queue_details_queue_name));
        // The number of calls arrives asynchronously; the expected counts are those of the seeded
        // queue.
        AppHarness.waitUntil(() -> text(details, R.id.queue_details_calls_in_queue_text_view).equals("2"));
        assertEquals("3/4", text(details, R.id.queue_details_queue_operators_text_view));

        details.findViewById(R.id.queue_details_operator_container).performClick();
        // The operators screen is a plain start, so the test checks only that its intent carries
        // the queue number.
        Intent operators = shadowOf(details).getNextStartedActivity();
        assertEquals("+4722001000", operators.getStringExtra("QUEUE_NUMBER_EXTRA"));

        shadowOf(details).clickMenuItem(R.id.menu_refresh_queue_details);
        // requests() counts the recorded requests whose path contains the fragment, so a count of
        // 2 means the refresh sent another request.
        AppHarness.waitUntil(() -> requests("huntgroups/status/") >= 2); // asked for after the status was read
        back(queues, details);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // On back the details screen returns RESULT_OK with a list of two hunt groups in its
        // result intent.
        assertEquals(2, ((java.util.List<?>) shadowOf(details).getResultIntent().getSerializableExtra("HUNT_GROUPS_EXTRA")).size());

        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://mbn.example/kostatus/+4722009999"));
        // The details screen can also be opened by a view link naming a number that has no queue,
        // in which case it shows its error view.
        Activity noQueue = Robolectric.buildActivity(QueueDetailsActivity.class, link).setup().get();
        AppHarness.waitUntil(() -> AppHarness.shown(noQueue.findViewById(R.id.queue_details_no_queue_error)));
    }

    @Test // P9 and P10
    public void operatorHandlingFromTheDrawerLogsAnotherAgentIn() {
        Activity main = signInAndWaitForStatus();
        // The drawer row opens operator handling inside the main screen.
        click((RecyclerView) main.findViewById(R.id.drawer_list), "Operator handling");
        RecyclerView agents = main.findViewById(R.id.operator_recycler_view);
        // Waits until the adapter exists and holds all 16 agents of the seeded data.
        AppHarness.waitUntil(() -> agents.getAdapter() != null && agents.getAdapter().getItemCount() == 16);
        View row = row(agents, "Frode Nilsen");
        AppHarness.waitUntil(() -> contains(row(agents, "Line Solberg"), "- Course")); // presence of others (P10)
        ((SwitchCompat) row.findViewById(R.id.operator_queue_state_switch)).setChecked(true);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switching on another agent and confirming logs that agent into the queue on the server.
        AppHarness.waitUntil(() -> "LOGGED_IN".equals(agentState("+4722003000", "+4795222333")));
    }

    // ---------------------------------------------------------------- helpers

    private Activity signInAndWaitForStatus() {
        // signIn goes from a fresh install through the terms and the login to the main screen.
        Activity main = harness.signIn();
        // Waits for the first status read so tests start from a known status bar.
        AppHarness.waitUntil(() -> text(main, R.id.statusbar_text_message).equals("Available"));
        // a phone always has the task that holds the main screen and the screen opened from it
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        // setTasks replaces the task list the activity manager reports with this single task.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return main;
    }

    private static Activity openAbsenceScreen(Activity main) {
        // The status container opens the absence screen for a result.
        main.findViewById(R.id.statusbar_status_container).performClick();
        return open(main);
    }

    private static Activity openQueueScreen(Activity main) {
        // This container opens the queue screen for a result.
        main.findViewById(R.id.statusbar_conditional_content_container).performClick();
        Activity queues = open(main);
        // huntGroup returns null until the views are built, so polling for Salg waits for the
        // list.
        AppHarness.waitUntil(() -> huntGroup(queues, "Salg") != null);
        AppHarness.waitForNoProgress(queues); // the screen's status read
        return queues;
    }

    /** Opens the app again from the launcher: the new main screen reads the status from the server. */
    private Activity readBack() {
        // The current count is taken first, so the wait needs a read made by the new screen and
        // not an earlier one.
        long reads = selfStatusReads();
        Activity main = AppHarness.launch();
        // The bar shows "Updating…" until the read has been applied.
        AppHarness.waitUntil(() -> selfStatusReads() > reads && !text(main, R.id.statusbar_text_message).equals("Updating…"));
        return main;
    }

    private long selfStatusReads() {
        return requests("self-status");
    }

    private long requests(String path) {
        // The request log is read while holding the state object's monitor, as the server may be
        // adding to it from another thread.
        synchronized (harness.state()) {
            return harness.state().requests.stream().filter(r -> r.path.contains(path)).count();
        }
    }

    /**
     * Returns the state of the first matching agent, or null when the queue or agent is not found.
     */
    private String agentState(String queue, String agent) {
        for (State.HuntGroup g : harness.state().huntGroups) {
            if (g.number.equals(queue)) {
                for (State.Agent a : g.agents) {
                    if (a.number.equals(agent)) {
                        return a.state;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no group has that name, which lets callers poll for it.
     */
    private static HuntGroupView huntGroup(Activity queues, String name) {
        ViewGroup groups = queues.findViewById(R.id.status_huntgroups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View child = groups.getChildAt(i);
            if (child instanceof HuntGroupView && name.equals(((HuntGroupView) child).getHuntGroup().name)) {
                return (HuntGroupView) child;
            }
        }
        return null;
    }

    private static void touch(View view) {
        // The arguments are downTime, eventTime, action, x, y and metaState, so this is a single
        // touch-up at the view's origin.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHarness.idle();
    }

    private static void back(Activity parent, Activity child) {
        child.onBackPressed();
        returnResult(parent, child);
    }

    /**
     * An empty string for a missing view lets polling conditions compare text before the screen
     * has been laid out.
     */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The activity the given one started for a result, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) {
        // Idling lets the click's pending work record the start; peeking leaves the request in the
        // queue for returnResult to take.
        AppHarness.idle();
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // Pausing the parent mirrors the child covering it; returnResult resumes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return (T) Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
    }

    /** Hands the finished child's result to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        // Takes the request that open() peeked, so each open() is matched by exactly one
        // returnResult().
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The parent is resumed after receiving the result, the order in which Android delivers
        // them.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(parent);
        AppHarness.idle();
    }

    /** Lays the list out and clicks the row that shows the text. */
    static void click(RecyclerView list, String text) {
        row(list, text).performClick();
        AppHarness.idle();
    }

    /**
     * Measuring at a fixed 1080 by 8000 pixels makes the RecyclerView bind every row that fits, so
     * a row lower than that is not found.
     */
    static View row(RecyclerView list, String text) {
        AppHarness.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // On failure, every text shown in the rows is collected in brackets for the message.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), shown);
        }
        throw new AssertionError("no row shows " + text + "; rows: " + shown);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given one; a partial match
     * does not count.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first EditText found depth-first, or null when there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // A class that cannot be loaded fails the test with an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
