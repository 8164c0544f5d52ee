/*
 * Runs the screen for scheduling a conference call, where the user sets a subject, start date,
 * start time, duration and a list of participants kept in the favorites database. One Calendar,
 * currentDate, is the shared state: the date picker and the time menu change it in place, and the
 * SMS button reads it when it builds a ConferenceDefinition. Pressing the SMS button with at least
 * one participant starts a ConferenceTask on a thread pool, which requests a conference code and
 * then a conference. On success it opens the SMS composer for a result, and when the composer
 * returns it offers to add a calendar event built from the stored bundle. onCreateView must bind
 * the views before onActivityCreated configures them, and the adapter made there must exist before
 * onResume reloads participants and starts a presence lookup, which onPause cancels.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tortevio.aquarius.utils.DateUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.conference.duration.Duration;
import com.talrimex.mbedriftsnett.activity.conference.duration.DurationDataSource;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceMessageInput;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceSMSComposer;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceEndTimeDataSource;
import com.talrimex.mbedriftsnett.adapter.ConferenceParticipantAdapter;
import com.talrimex.mbedriftsnett.adapter.ListAdapterCallback;
import com.talrimex.mbedriftsnett.domain.AbsenceEndTime;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.service.conference.ConferenceService;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.utils.DateUtil;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.ListConverter;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferenceFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, ListAdapterCallback {
    /**
     * Request code for the SMS composer. Only a result carrying this code can lead to the
     * calendar-event offer in onActivityResult.
     */
    private static final int REQUEST_SMS_INVITE = 101;

    private EditText subjectInputView;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView durationView;

    private ViewGroup addParticipantsLayout;
    private ViewGroup participantsContainer;

    /**
     * Last option picked from the start-time popup. currentDate holds the hour and minute that are
     * actually used.
     */
    private AbsenceEndTime selectedTime;
    /**
     * Conference start, with seconds and milliseconds zeroed. It is changed in place rather than
     * replaced, so every reader sees the latest date and time.
     */
    private Calendar currentDate;
    /**
     * Null until the user picks a duration from the popup. In that case the definition gets a null
     * duration.
     */
    private Duration selectedDuration;
    private DurationDataSource durationDataSource;
    private AbsenceEndTimeDataSource startTimeDataSource;
    private ConferenceParticipantAdapter participantAdapter;
    private Button smsInviteButton;
    private PresenceTask presenceTask;
    private ConferenceTask conferenceTask;
    private ProgressDialog progressDialog;
    /**
     * Result of the last successful conference request. It is kept from the moment the SMS
     * composer opens until the user accepts the calendar-event dialog.
     */
    private ConferenceBundle conferenceBundle;
    private CallPermissionManager callPermissionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.conference, container, false);

        bindViews(view);
        // The toolbar title margin is only usable after layout, so the width adjustment is
        // deferred until just before the first draw.
        addPreDrawListener(view);

        return view;
    }

    private void addPreDrawListener(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the adjustment runs once and not on every
                // frame.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // The cast requires the host activity to be MainActivity; any other host throws
                // ClassCastException here.
                MBToolBar toolbar = ((MainActivity) getActivity()).getToolbar();
                applyLeftAdjustment(view, toolbar.getTitleMarginLeft());
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    // Aligns the left-side icon/spacer views with the toolbar title
    private void applyLeftAdjustment(View view, int toolbarTitleMarginLeft) {
        // Each listed view gets a width equal to the toolbar title's left margin, so the content
        // to its right starts where the title text starts. For example, a margin of 72 px makes
        // all three containers 72 px wide.
        int[] viewIds = new int[]{
                R.id.clock_icon_container,
                R.id.add_participants_icon_container,
                R.id.conference_duration_left_margin_view };

        for (int viewId : viewIds) {
            View viewToAdjust = view.findViewById(viewId);
            // A missing view, or one whose parent is not a LinearLayout, throws instead of being
            // skipped, because the layout params cast below is only valid for LinearLayout
            // children.
            if (validForLeftAdjustment(viewToAdjust)) {
                setWidthFromToolbarTitlePosition(viewToAdjust, toolbarTitleMarginLeft);
            } else {
                throw new RuntimeException("View adjustment is only implemented for parent LinearLayout at this time.");
            }
        }
    }

    private boolean validForLeftAdjustment(View view) {
        return view != null && view.getParent() != null && view.getParent() instanceof LinearLayout;
    }

    private void setWidthFromToolbarTitlePosition(View view, int toolbarTitleMarginLeft) {
        // The parent check is repeated here so the LinearLayout.LayoutParams cast cannot fail if
        // this method is called on its own.
        if (view.getParent() != null && view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = toolbarTitleMarginLeft;
            // Setting the params back is what triggers a relayout with the new width; changing the
            // width field alone does not.
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built first because configureAddParticipants hands it to the participant adapter, and
        // permission results are forwarded to it.
        callPermissionManager = new CallPermissionManager(getActivity());

        initDataSources();
        configureSubjectView();
        // Must run before the time and duration setup: it creates currentDate, which the time menu
        // and createConferenceDefinition both read.
        configureDateView();
        configureTimeView();
        configureDurationView();
        configureAddParticipants();
        configureSmsInviteButton();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the outcome of any permission request on to the shared CallPermissionManager.
        callPermissionManager.permissionResult(requestCode, permissions, grantResults);
    }

    private void bindViews(View view) {
        subjectInputView = (EditText) view.findViewById(R.id.conference_topic_edit);
        startDateView = (TextView) view.findViewById(R.id.conference_date_text);
        startTimeView = (TextView) view.findViewById(R.id.conference_time_text);
        durationView = (TextView) view.findViewById(R.id.duration_text);
        addParticipantsLayout = (ViewGroup) view.findViewById(R.id.conference_participants_add);
        participantsContainer = (ViewGroup) view.findViewById(R.id.conference_list_participants);
        smsInviteButton = (Button) view.findViewById(R.id.conference_btn_sms);
    }

    private void initDataSources() {
        // Creates both the start-time source and the duration source.
        updateTimeDataSource();
    }

    private void configureSubjectView() {
        String fontPath = getString(R.string.font_name_telenor_regular);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        subjectInputView.setTypeface(typeface);
    }

    private void configureDateView() {
        initCurrentDate();
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        updateDateTextView();
        updateTimeDataSource();
    }

    private void initCurrentDate() {
        // Starts from the current moment in the default time zone. Seconds and milliseconds are
        // zeroed so the start is a whole minute.
        currentDate = Calendar.getInstance();
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
    }

    private void showDatePickerDialog() {
        // Calendar months are zero-based, which is the form DatePickerDialog expects, so the
        // values pass through unchanged.
        new DatePickerDialog(getActivity(), this,
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private void updateDateTextView() {
        Date date = new Date(currentDate.getTimeInMillis());
        // Shows a capitalised "today" or "tomorrow" label when one applies, and a formatted date
        // otherwise.
        if (DateUtils.isToday(date)) {
            startDateView.setText(upperCaseFirstChar(R.string.conference_date_today));
        } else if (DateUtils.isTomorrow(date)) {
            startDateView.setText(upperCaseFirstChar(R.string.conference_date_tomorrow));
        } else {
            startDateView.setText(DateUtil.formatDate(currentDate.getTime()));
        }
    }

    private String upperCaseFirstChar(int resId) {
        String dateString = getString(resId);
        // Requires a non-empty resource string, because substring(0,1) throws on an empty one. For
        // example, "today" becomes "Today".
        return dateString.substring(0,1).toUpperCase() + dateString.substring(1);
    }

    private void updateTimeDataSource() {
        // Each call replaces both sources with fresh instances.
        startTimeDataSource = new AbsenceEndTimeDataSource();
        durationDataSource = new DurationDataSource(getActivity());
    }

    private void configureTimeView() {
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are computed from the current value of currentDate each time the
                // view is tapped.
                List<AbsenceEndTime> startTimeOptions = startTimeDataSource.getOptions(currentDate, true);
                showTimePickerMenu(startTimeOptions);
            }
        });
    }

    private void showTimePickerMenu(final List<AbsenceEndTime> startTimeOptions) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), startTimeView);
        populateStartTimeMenu(startTimeOptions, popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the option's index in the list, as assigned by
                // populateStartTimeMenu, so this lookup depends on the same list being used to
                // build the menu.
                selectedTime = startTimeOptions.get(item.getItemId());
                // Only hour and minute change; the day chosen in the date picker stays as it is.
                currentDate.set(Calendar.HOUR_OF_DAY, selectedTime.getHourOfDay());
                currentDate.set(Calendar.MINUTE, selectedTime.getMinute());
                updateTimeTextView();
                return true;
            }
        });
        popupMenu.show();
    }

    private Menu populateStartTimeMenu(List<AbsenceEndTime> options, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        // Item ids run from 0 to size-1 and match list positions. That match is what the click
        // listener relies on to map an item back to its option.
        for (int i = 0; i < options.size(); i++) {
            AbsenceEndTime absenceEndTime = options.get(i);
            menu.add(Menu.NONE, i, Menu.NONE, absenceEndTime.toString());
        }
        return menu;
    }

    private void updateTimeTextView() {
        startTimeView.setText(DateUtil.formatHourAndMinutes(currentDate.getTime()));
    }

    private void configureDurationView() {
        durationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Duration> options = durationDataSource.getOptions();
                showDurationPickerMenu(options);
            }
        });
    }

    private void showDurationPickerMenu(final List<Duration> options) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), durationView);
        populateDurationMenu(options, popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The same id-to-index mapping as the start-time menu, built by
                // populateDurationMenu.
                selectedDuration = options.get(item.getItemId());
                updateDurationTextView();
                return true;
            }
        });
        popupMenu.show();
    }

    private Menu populateDurationMenu(List<Duration> options, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < options.size(); i++) {
            Duration duration = options.get(i);
            menu.add(Menu.NONE, i, Menu.NONE, duration.toString());
        }
        return menu;
    }

    private void updateDurationTextView() {
        // Only called after a duration has been picked, so selectedDuration is non-null here.
        durationView.setText(selectedDuration.toString());
    }

    private void configureAddParticipants() {
        // The fragment passes itself as the ListAdapterCallback, so the adapter can call
        // onDataSetChanged on it.
        participantAdapter = new ConferenceParticipantAdapter(getActivity(), this, callPermissionManager);
        addParticipantsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The lookup screen saves the chosen participant to the favorites database and
                // returns no result. The new participant appears through the reload in onResume.
                Intent intent = new Intent(getActivity(), ConferenceParticipantLookupActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDataSetChanged() {
        // The container is a plain ViewGroup, so every change rebuilds all rows from the adapter.
        // Each row is created fresh because no convertView is passed. The container is hidden when
        // the list is empty.
        int totalItems = participantAdapter.getCount();
        participantsContainer.removeAllViews();
        participantsContainer.setVisibility(totalItems > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < totalItems; i++) {
            View view = participantAdapter.getView(i, null, null);
            participantsContainer.addView(view);
        }
    }

    private void configureSmsInviteButton() {
        smsInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendInvitationSMS();
            }
        });
    }

    private void sendInvitationSMS() {
        // With zero participants, an alert is shown and no request is made.
        if (participantAdapter.getCount() > 0) {
            ConferenceDefinition conferenceDefinition = createConferenceDefinition();
            requestConferenceCode(conferenceDefinition);
        } else {
            String msg = getString(R.string.conference_no_participants_error);
            DialogFactory.createAlertDialog(getActivity(), msg, null).show();
        }
    }

    private ConferenceDefinition createConferenceDefinition() {
        String subject = subjectInputView.getText().toString();
        // An empty subject is replaced by a placeholder string, so the definition always carries a
        // subject.
        if (TextUtils.isEmpty(subject)) {
            subject = getString(R.string.conference_not_selected);
        }
        ConferenceDefinitionBuilder builder = new ConferenceDefinitionBuilder()
                .setSubject(subject)
                .setDate(currentDate)
                .setDuration(selectedDuration != null ? selectedDuration.getMinutes() : null);

        // Participants are added in the adapter's order.
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            FavoriteEntry entry = participantAdapter.getItem(i);
            builder.addParticipant(entry);
        }
        return builder.buildDefinition();
    }

    private void requestConferenceCode(ConferenceDefinition conferenceDefinition) {
        conferenceTask = new ConferenceTask(conferenceDefinition);
        // The progress dialog is shown after the task is submitted. Both the success path and the
        // failure path dismiss it.
        TaskExecutor.threadPoolExecute(conferenceTask);
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Any earlier dialog is dismissed first, so only one is on screen.
        dismissProgress();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.conference_create_progress_message));
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Participants are reloaded before the presence request because
        // createPresenceStatusRequest reads its numbers from the adapter. Running these in the
        // opposite order would query the previous list.
        updateParticipants();
        updateParticipantStatus();
    }

    private void updateParticipants() {
        List<FavoriteEntry> participants = getAllParticipants();
        participantAdapter.setEntries(participants);
    }

    private List<FavoriteEntry> getAllParticipants() {
        FavoritesDatabase database = new FavoritesDatabase(getActivity());
        return database.getAllParticipants();
    }

    /**
     * Fetches presence for the given numbers off the main thread. An exception is kept in a field
     * and reported on the UI thread in onPostExecute.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Map<String, ContactPresence>> {
        private final String[] numbers;
        private RequestExecutorException exception;

        public PresenceTask(String[] numbers) {
            this.numbers = numbers;
        }

        @Override
        protected Map<String, ContactPresence> doInBackground(Object... params) {
            PresenceService presenceService = new PresenceService(getActivity());
            try {
                return presenceService.getPresenceStatus(numbers);
            } catch (RequestExecutorException e) {
                exception = e;
                // Returning null with exception set tells onPostExecute to report the error
                // instead of applying results.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, ContactPresence> contactPresences) {
            if (exception != null) {
                new ErrorHandler(getActivity()).handleError(exception);
            } else {
                onContactPresences(contactPresences);
            }
        }
    }

    /**
     * Makes two calls in order: first it obtains a conference code, then it requests the
     * conference with that code. If either call throws RequestExecutorException, the result is
     * null and caught holds the error.
     */
    private class ConferenceTask extends AsyncTask<Object, Void, ConferenceBundle> {
        private final ConferenceDefinition definition;
        private Exception caught;

        public ConferenceTask(ConferenceDefinition definition) {
            this.definition = definition;
        }

        @Override
        protected ConferenceBundle doInBackground(Object... params) {
            ConferenceService conferenceService = new ConferenceService(getActivity());
            try {
                String conferenceCode = conferenceService.requestConferenceCode();
                Conference conference =
                        conferenceService.requestConference(conferenceCode, definition);
                return new ConferenceBundle(definition, conference);
            } catch (RequestExecutorException e) {
                caught = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConferenceBundle bundle) {
            // A null bundle means failure. The error dialog falls back to a generic message when
            // there is no usable exception text.
            if (bundle == null) {
                conferenceCodeFailure(caught);
            } else {
                onConferenceCodeSuccess(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tasks cancelled here do not get onPostExecute, so no result or error dialog arrives
        // after the fragment has paused.
        cancelTasks();
        dismissProgress();
    }

    private void cancelTasks() {
        if (presenceTask != null) {
            presenceTask.cancel(true);
        }
        if (conferenceTask != null) {
            conferenceTask.cancel(true);
        }
    }

    private void updateParticipantStatus() {
        String[] numbers = createPresenceStatusRequest();
        presenceTask = new PresenceTask(numbers);
        TaskExecutor.threadPoolExecute(presenceTask);
    }

    private String[] createPresenceStatusRequest() {
        // Using the number as both key and value removes duplicates. For example, two participants
        // with the same full number produce one array element. Empty or null numbers are left out.
        Map<String, String> numberHashMap = new HashMap<>();
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            FavoriteEntry entry = participantAdapter.getItem(i);
            String number = getPresenceNumber(entry);
            if (!TextUtils.isEmpty(number)) {
                numberHashMap.put(number, number);
            }
        }
        return ListConverter.hashMapToArray(numberHashMap);
    }

    private String getPresenceNumber(FavoriteEntry entry) {
        PhoneNumber phone = entry.getNumberAsPhoneNumber();
        // Entries without a phone number give null. They are skipped in the request and never
        // matched in onContactPresences.
        if (phone != null) {
            return phone.getFullNumber();
        }
        return null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // This set overload changes only year, month and day, so the chosen start time is kept.
        currentDate.set(year, monthOfYear, dayOfMonth);
        updateDateTextView();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Sets the hour and minute in the same way as the start-time popup does.
        currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        currentDate.set(Calendar.MINUTE, minute);
        updateTimeTextView();
    }

    private void createSMSAndOpenComposer(ConferenceBundle bundle) {
        ConferenceMessageInput messageInput =
                ConferenceMessageInput.create(getActivity(), bundle);
        Intent intent = ConferenceSMSComposer.createIntent(messageInput);
        // Launched for a result so onActivityResult can follow up with the calendar offer. The
        // result code is not checked there.
        startActivityForResult(intent, REQUEST_SMS_INVITE);
    }

    private void onContactPresences(Map<String, ContactPresence> contactPresences) {
        if (contactPresences != null) {
            for (int i = 0; i < participantAdapter.getCount(); i++) {
                FavoriteEntry entry = participantAdapter.getItem(i);
                String number = getPresenceNumber(entry);
                // Entries whose number is not in the returned map keep their current status.
                if (contactPresences.containsKey(number) && entry != null) {
                    entry.availStatus = contactPresences.get(number).status;
                }
            }
        }
        // Called even when the map is null, so the adapter is notified after every presence
        // attempt.
        participantAdapter.notifyDataSetChanged();
    }

    private void conferenceCodeFailure(Exception e) {
        dismissProgress();
        showConferenceCodeErrorDialog(e);
    }

    private void showConferenceCodeErrorDialog(Exception e) {
        // Uses the exception's localized message when present, and the generic create-error string
        // when there is no exception or its message is empty.
        String description = e != null ? e.getLocalizedMessage() : null;
        if (TextUtils.isEmpty(description)) {
            description = getString(R.string.conference_create_error);
        }
        DialogFactory.createAlertDialog(getActivity(), description, null).show();
    }

    private void onConferenceCodeSuccess(ConferenceBundle conferenceBundle) {
        // Stored before the composer opens, so the bundle is still available when onActivityResult
        // runs.
        this.conferenceBundle = conferenceBundle;
        dismissProgress();
        createSMSAndOpenComposer(conferenceBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No dialog is shown when no conference was created, or once the bundle has been used.
        if (requestCode == REQUEST_SMS_INVITE && conferenceBundle != null) {
            DialogFactory.createCalendarEventDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = createCalendarIntent(conferenceBundle);
                    startActivity(intent);
                    // Cleared only after the user accepts. Declining leaves the bundle in place
                    // for the next composer result.
                    conferenceBundle = null;
                }
            }).show();
        }
    }

    private Intent createCalendarIntent(ConferenceBundle bundle) {
        // Builds a fresh builder from the stored definition, then attaches the created conference
        // to produce the calendar intent.
        ConferenceDefinitionBuilder builder = new ConferenceDefinitionBuilder()
                .setSubject(bundle.definition.getSubject())
                .setDate(bundle.definition.getStartDate())
                .setDuration(bundle.definition.getDurationMinutes());
        List<FavoriteEntry> participants = bundle.definition.getParticipants();
        if (participants != null) {
            for (FavoriteEntry entry : participants) {
                builder.addParticipant(entry);
            }
        }
        return builder.buildCalendarIntent(getActivity(), bundle.createdConference);
    }
}
