/*
 * Screen for planning a phone conference and sending SMS invitations to it. The user picks
 * participants, who are loaded from the favorites database, plus a date, a start time, an optional
 * duration and a name. The shared Calendar currentDate holds the picked day, and through the time
 * spinner also the hour and minute. The SMS button asks ConferenceCodeService for a code while a
 * progress dialog shows. The success callback bundles the participants and selections into a
 * ConferenceSMSInput for ConferenceSMSComposer. onResume reloads participants and asks
 * PresenceService for their status, which arrives in onContactPresences; onPause cancels both
 * services and dismisses the dialog.
 */
package com.talrimex.mbedriftsnett.activity.conference;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortevio.aquarius.utils.DateUtils;
import com.talrimex.mbedriftsnett.AndroidErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.DefaultActivity;
import com.talrimex.mbedriftsnett.activity.status.absence.AbsenceEndTimeDataSource;
import com.talrimex.mbedriftsnett.adapter.ConferenceParticipantAdapter;
import com.talrimex.mbedriftsnett.domain.AbsenceEndTime;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.service.conference.ConferenceCodeCallback;
import com.talrimex.mbedriftsnett.service.conference.ConferenceCodeService;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.service.presence.PresenceServiceCallback;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConferenceActivity extends DefaultActivity implements PresenceServiceCallback, DatePickerDialog.OnDateSetListener, ConferenceCodeCallback {

    /**
     * Its rows drive the presence request, the empty-list check before sending and the SMS
     * recipients.
     */
    private ConferenceParticipantAdapter participantAdapter;
    /**
     * Holds the chosen day and, once the time spinner reports a pick, its hour and minute; the
     * composer formats both from it.
     */
    private Calendar currentDate;
    private PresenceService presenceService;
    private TextView dateTextView;
    private Spinner timeSpinner;
    private Spinner durationSpinner;
    private AbsenceEndTimeDataSource startTimeDataSource;
    private DurationDataSource durationDataSource;
    /**
     * Last start time the spinner reported; used to reselect the same time after the options are
     * rebuilt for a new date.
     */
    private AbsenceEndTime selectedTime;
    /**
     * Null until the duration spinner reports a pick; onResume uses it to restore the selection.
     */
    private Duration selectedDuration;
    private EditText nameEditText;

    private ConferenceCodeService conferenceCodeService;
    /**
     * Progress dialog shown while a conference code is requested; set back to null once a callback
     * hides it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bind() must find dateTextView before setCurrentDate writes to it.
        // setCurrentDate creates startTimeDataSource, which onDateSet needs later.
        // setDurationSpinner creates durationDataSource before onResume reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conference);
        bind();
        setCurrentDate();
        setDurationSpinner();
    }

    private void bind() {
        bindList();
        bindAddParticipantButton();
        bindDateButton();
        bindSendSMSButton();
        bindNameView();
    }

    private void bindList() {
        ListView participantList = (ListView)findViewById(R.id.conference_list_participants);
        participantAdapter = new ConferenceParticipantAdapter(this);
        participantList.setAdapter(participantAdapter);
    }

    private void bindAddParticipantButton() {
        ImageButton addButton = (ImageButton)findViewById(R.id.conference_btn_add_participant);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConferenceActivity.this, ConferenceParticipantLookupActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindDateButton() {
        dateTextView = (TextView)findViewById(R.id.conference_date_text);
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    private void showDatePickerDialog() {
        // Opens on the currently chosen day; this activity is the listener, so the picked date
        // arrives in onDateSet.
        DatePickerDialog dialog = new DatePickerDialog(this, this, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void bindSendSMSButton() {
        Button button = (Button)findViewById(R.id.conference_btn_sms);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvitationSMS();
            }
        });
    }

    private void sendInvitationSMS() {
        // A code is only requested when at least one participant is listed; otherwise an OK-only
        // alert is shown.
        if (participantAdapter.getCount() > 0) {
            requestConferenceCode();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.conference_no_participants_error))
                    .setNegativeButton(android.R.string.ok, null)
                    .create().show();
        }
    }

    private void requestConferenceCode() {
        // A fresh service is made per request and kept in a field so onPause can cancel it.
        conferenceCodeService = new ConferenceCodeService(AndroidSettings.getInstance(this), new AndroidErrorHandler(this));
        conferenceCodeService.requestConferenceCode(this);
        // The code callbacks dismiss this dialog through hideProgressDialog.
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Untitled and indeterminate, because no progress value is available for the code request.
        dialog = ProgressDialog.show(this, null, getString(R.string.conference_code_progress_message), true);
    }

    private void bindNameView() {
        nameEditText = (EditText)findViewById(R.id.conference_edit_name);
    }

    private void setCurrentDate() {
        // Starts at the present moment, including the current hour and minute, until the time
        // spinner overwrites them.
        currentDate = Calendar.getInstance();
        updateDateTextView();
        updateTimeButton();
    }

    private void updateDateTextView() {
        Date current = new Date(currentDate.getTimeInMillis());
        // Today and tomorrow get word labels; any other day is shown as a two-digit day and month
        // and a four-digit year, separated by dots.
        if (DateUtils.isToday(current)) {
            dateTextView.setText(getString(R.string.conference_date_today));
        }
        else if (DateUtils.isTomorrow(current)) {
            dateTextView.setText(getString(R.string.conference_date_tomorrow));
        }
		else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String dateText = dateFormat.format(currentDate.getTime());
            dateTextView.setText(dateText);
        }
    }

    private void setStartTimeOptions(Calendar givenTime) {
        // Rebuilds the start time choices relative to the given time and swaps in a new adapter.
        List<AbsenceEndTime> startTimeOptions = startTimeDataSource.getOptions(givenTime, true);
        ArrayAdapter<?> adapter = createSpinnerAdapter(startTimeOptions);
        timeSpinner.setAdapter(adapter);

        // Replacing the adapter resets the selection, so the earlier choice is looked up again.
        setStartTimeFromPreviousSelection();
    }

    private void updateTimeButton() {
        // Runs once, from setCurrentDate in onCreate; later date changes go through
        // setStartTimeOptions, which reuses this data source.
        timeSpinner = (Spinner)findViewById(R.id.conference_time_spinner);
        startTimeDataSource = new AbsenceEndTimeDataSource();
        List<AbsenceEndTime> startTimeOptions = startTimeDataSource.getOptions(currentDate, true);

        ArrayAdapter<?> adapter = createSpinnerAdapter(startTimeOptions);
        timeSpinner.setAdapter(adapter);

        setStartTimeChangedListener();
    }

    private void setStartTimeChangedListener() {
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Store the selected Item
                selectedTime = (AbsenceEndTime)adapterView.getItemAtPosition(position);

                // Set time of day
                currentDate.set(Calendar.HOUR_OF_DAY, selectedTime.getHourOfDay());
                // Seconds and milliseconds keep their values from Calendar.getInstance(); only
                // hour and minute are formatted into the SMS.
                currentDate.set(Calendar.MINUTE, selectedTime.getMinute());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private <T> ArrayAdapter<T> createSpinnerAdapter(List<T> spinnerItems) {
        // The spinner shows each item through its toString, so durations appear as their formatted
        // text.
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(this, R.layout.conference_spinner, spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    private void setStartTimeFromPreviousSelection() {
        int index = startTimeDataSource.getIndex(selectedTime);
        timeSpinner.setSelection(index);
    }

    private void setDurationSpinner() {
        durationSpinner = (Spinner)findViewById(R.id.conference_duration_spinner);
        durationDataSource = new DurationDataSource(this);
        List<Duration> durationOptions = durationDataSource.getOptions();

        ArrayAdapter<?> adapter = createSpinnerAdapter(durationOptions);
        durationSpinner.setAdapter(adapter);

        setDurationChangedListener();
    }

    private void setDurationChangedListener() {
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Store the selected Item
                selectedDuration = (Duration)adapterView.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume selectedDuration is null, so the data source returns index 0, the
        // "not selected" option.
        setDurationFromPreviousSelection();
        // Reloaded on every resume, including on return from the lookup screen started by the add
        // button.
        updateParticipants();
        updateParticipantStatus();
    }

    private void setDurationFromPreviousSelection() {
        int index = durationDataSource.getIndex(selectedDuration);
        durationSpinner.setSelection(index);
    }

    private void updateParticipants() {
        FavoritesDatabase database = new FavoritesDatabase(this);
        participantAdapter.setEntries(database.getAllParticipants());
    }

    private void updateParticipantStatus() {
        // A new service is made per resume and kept so onPause can cancel an unfinished request.
        presenceService = new PresenceService(this, this);
        presenceService.getPresenceStatus(createPresenceStatusRequest());
    }

    private String[] createPresenceStatusRequest() {
        List<String> numbers = new ArrayList<String>();
        // One number per adapter row, in row order; a row without a parsable number contributes an
        // empty string.
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            FavoriteEntry numberEntry = participantAdapter.getItem(i);
            numbers.add(getPresenceNumber(numberEntry));
        }
        return numbers.toArray(new String[numbers.size()]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null checks are needed because each service is only created once it is first used.
        if (presenceService != null) presenceService.cancel();
        if (conferenceCodeService != null) conferenceCodeService.cancel();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public String getTitleBarTitle() {
        return getString(R.string.conference_activity_title);
    }

    @Override
    public void onContactPresences(Map<String, ContactPresence> presences) {
        // With a null map the statuses stay as they were, but the list is still redrawn below.
        if (presences != null) {
            for (int i = 0; i < participantAdapter.getCount(); i++) {
                FavoriteEntry favoriteNumberEntry = participantAdapter.getItem(i);
                String key = getPresenceNumber(favoriteNumberEntry);
                // Keys are built the same way as in the request, so a row matches only when its
                // full number was returned.
                if (presences.containsKey(key)) {
                    ContactPresence contactPresence = presences.get(key);
                    favoriteNumberEntry.availStatus = contactPresence.status;
                }
            }
        }
        participantAdapter.notifyDataSetChanged();
    }

    private String getPresenceNumber(FavoriteEntry numberEntry) {
        PhoneNumber number = numberEntry.getNumberAsPhoneNumber();
        // The empty string keeps rows without a phone number in the request and simply never
        // matches a reply.
        return (number != null)? number.getFullNumber() : "";
    }

    public String getOwnNumber() {
        Configuration configuration = ConfigurationPersistor.getConfiguration(this);
        // Yields null when no configuration has been stored.
        return configuration != null ? configuration.primaryNumber : null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; the hour and minute from the time spinner are kept.
        currentDate.set(year, monthOfYear, dayOfMonth);
        updateDateTextView();
        // For today the time choices are computed from the present moment, so they start at the
        // current time; for other days they start from the chosen date.
        setStartTimeOptions(AbsenceEndTimeDataSource.isToday(currentDate)? Calendar.getInstance() : currentDate);
    }

    @Override
    public void onConferenceCodeSuccess(String code) {
        hideProgressDialog();
        createSMSAndOpenComposer(code);
    }

    private void hideProgressDialog() {
        dialog.dismiss();
        // Cleared so onPause does not dismiss an already hidden dialog.
        dialog = null;
    }

    private void createSMSAndOpenComposer(String code) {
        String ownNumber = getOwnNumber();
        List<FavoriteEntry> entries = new ArrayList<FavoriteEntry>();

        // Copies every adapter row into the recipient list, in row order.
        for (int i = 0; i < participantAdapter.getCount(); i++) {
            entries.add(participantAdapter.getItem(i));
        }

        ConferenceSMSComposer.open(createComposerInput(ownNumber, code, entries));
    }

    private ConferenceSMSInput createComposerInput(String ownNumber, String code, List<FavoriteEntry> entries) {
        ConferenceSMSInput input = new ConferenceSMSInput();
        input.ownNumber = ownNumber;
        input.code = code;
        input.entries = entries;
        input.context = this;
        // An empty name makes the composer leave out the subject line.
        input.name = nameEditText.getText().toString();
        input.date = currentDate;
        // Both "no pick yet" and the "not selected" option, whose minutes are null, give null, so
        // the composer leaves out the duration line.
        input.duration = (selectedDuration == null || selectedDuration.getMinutes() == null)? null : selectedDuration.toString();
        return input;
    }

    @Override
    public void onConferenceCodeUnavailable() {
        hideProgressDialog();
        // Unavailable and failed requests end the same way: the dialog is hidden and the same
        // error alert is shown.
        showConferenceCodeErrorDialog();
    }

    @Override
    public void conferenceCodeFailure() {
        hideProgressDialog();
        showConferenceCodeErrorDialog();
    }

    private void showConferenceCodeErrorDialog() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.conference_code_error))
            .create()
            .show();
    }
}
