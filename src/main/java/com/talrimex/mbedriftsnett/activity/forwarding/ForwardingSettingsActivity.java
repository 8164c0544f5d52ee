/*
 * Screen for editing two call-forwarding rules, busy and no-reply, starting from the stored
 * Configuration. onCreate finds the views, fills the spinners from their data sources and selects
 * the stored values; choosing the provide-number mode reveals that rule's number field. On send,
 * the input is checked, a ForwardingInfo is built from the current selections and sent by a
 * background CallForwardingTask. Only after a send without an exception is that same
 * ForwardingInfo written back into the stored configuration and the screen closed; a failure goes
 * to ErrorHandler and leaves the screen open with its inputs intact. The forwardingInfo field
 * carries the sent value from sendCallForwardingUpdate to updateSettings.
 */
package com.talrimex.mbedriftsnett.activity.forwarding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.status.SpinnerAdapterFactory;
import com.talrimex.mbedriftsnett.activity.status.forwarding.CallForwardingSettingsModesDataSource;
import com.talrimex.mbedriftsnett.activity.status.forwarding.ForwardingUserProvidedStore;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.service.callforwarding.CallForwardingService;
import com.talrimex.mbedriftsnett.service.callforwarding.ForwardingHelper;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;

import java.util.List;

/**
 * Activity for changing call forwarding settings.
 */
public class ForwardingSettingsActivity extends AppCompatActivity {
    private View noReplyNumberRow;
    private View busyNumberRow;
    private Spinner noReplyToSpinner;
    private Spinner noReplyAfterSpinner;
    private Spinner busyToSpinner;
    private EditText noReplyToText;
    private EditText busyToText;
    private CallForwardingSettingsModesDataSource noReplyModesDataSource;
    private CallForwardingSettingsModesDataSource busyModesDataSource;
    private ForwardingDelayDataSource forwardingDelayDataSource;
    private Configuration configuration;
    /**
     * Value last sent, kept so that updateSettings stores exactly what the task sent rather than
     * rebuilding it from the spinners.
     */
    private ForwardingInfo forwardingInfo;
    private Button sendButton;
    /**
     * Last task started; onPause cancels it, so after a pause neither onSuccess nor onFailure runs
     * for that send.
     */
    private CallForwardingTask forwardingTask;
    /**
     * Created in the task's onPreExecute and dismissed on success, failure or pause; null until the first
     * send, which dismissDialog allows for.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_forwarding);
        UsageTracking.onForwardingSettingsActivity();
        // bind must run before configure, because configure attaches adapters and listeners to the
        // views found here.
        bind();
        configure();
    }

    private void bind() {
        configureToolbar();

        noReplyToSpinner = (Spinner) findViewById(R.id.settings_forward_spinner_no_reply_to);
        noReplyAfterSpinner = (Spinner) findViewById(R.id.settings_forward_spinner_no_reply_after);
        busyToSpinner = (Spinner) findViewById(R.id.settings_forward_spinner_busy);
        noReplyToText = (EditText) findViewById(R.id.settings_forward_text_no_reply_number);
        busyToText = (EditText) findViewById(R.id.settings_forward_text_busy_number);
        busyNumberRow = findViewById(R.id.settings_forward_row_busy_number);
        noReplyNumberRow = findViewById(R.id.settings_forward_row_noreply_number);
        sendButton = (Button) findViewById(R.id.settings_forward_send_button);
    }

    private void configureToolbar() {
        MBToolBar toolbar = (MBToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.settings_forwarding_title));
        toolbar.configure(this);
    }

    private void configure() {
        // Read once; the spinner contents, the stored-number fallbacks and the final save all work
        // on this same object.
        configuration = AndroidSettings.getInstance(this).getConfiguration();
        createSpinnerDataSources();
        initSpinners();
        setInputFocusChangeListener();
        setSendButtonOnClick();
    }

    private void createSpinnerDataSources() {
        forwardingDelayDataSource = new ForwardingDelayDataSource(this);
        // Busy and no-reply each get their own mode source, because each spinner's selection index
        // is later looked up in the source that built its list.
        busyModesDataSource = new CallForwardingSettingsModesDataSource(this, configuration);
        noReplyModesDataSource = new CallForwardingSettingsModesDataSource(this, configuration);
    }

    private void initSpinners() {
        initNoReplyToSpinner();
        initNoReplyAfterSpinner();
        initBusyToSpinner();
        // Selections are set only after every adapter is attached, since each selection is an
        // index into those adapters.
        setSpinnerSelection();
    }

    private void initNoReplyToSpinner() {
        ForwardingElement originalElement = configuration.callForwarding.noreply;
        // Rewrites the stored configuration object itself, so the spinner starts on the
        // user-defined entry instead of the provide-number entry; the later getIndex lookup and
        // createNoReplyElement see this changed mode too.
        if (originalElement.mode == ForwardingMode.PROVIDE_NUMBER) {
            originalElement.mode = ForwardingMode.USER_DEFINED;
        }

        List<ForwardingElement> noReplyDataSource = noReplyModesDataSource.getForwardingElements(originalElement, ForwardingSpinnerType.NO_REPLY);
        ArrayAdapter<ForwardingElement> noReplyToAdapter = createSpinnerAdapter(noReplyDataSource);
        noReplyToSpinner.setAdapter(noReplyToAdapter);
        // Shows or hides the no-reply number row whenever the selected mode changes.
        setForwardingModeSelectedListener(noReplyToSpinner, noReplyNumberRow, noReplyToText);
    }

    private void initNoReplyAfterSpinner() {
        ArrayAdapter<ForwardingDelay> noReplyAfterAdapter = createSpinnerAdapter(forwardingDelayDataSource.getDelays());
        noReplyAfterSpinner.setAdapter(noReplyAfterAdapter);
    }

    private void initBusyToSpinner() {
        ForwardingElement originalElement = configuration.callForwarding.busy;

        // Same in-place rewrite as for no-reply, so the busy spinner opens on the user-defined
        // entry as well.
        if (originalElement.mode == ForwardingMode.PROVIDE_NUMBER) {
            originalElement.mode = ForwardingMode.USER_DEFINED;
        }

        List<ForwardingElement> busyDataSource = busyModesDataSource.getForwardingElements(originalElement, ForwardingSpinnerType.BUSY);
        ArrayAdapter<ForwardingElement> busyToAdapter = createSpinnerAdapter(busyDataSource);
        busyToSpinner.setAdapter(busyToAdapter);
        setForwardingModeSelectedListener(busyToSpinner, busyNumberRow, busyToText);
    }

    /**
     * Generic so the ForwardingElement lists and the ForwardingDelay list share one adapter
     * factory.
     */
    private <T> ArrayAdapter<T> createSpinnerAdapter(List<T> dataSource) {
        return SpinnerAdapterFactory.createSpinnerAdapter(this, dataSource);
    }

    private void setSpinnerSelection() {
        ForwardingElement originalBusyElement = configuration.callForwarding.busy;
        setForwardingSpinnerSelection(busyToSpinner, originalBusyElement, busyModesDataSource);
        ForwardingElement originalNoReplyElement = configuration.callForwarding.noreply;
        setForwardingSpinnerSelection(noReplyToSpinner, originalNoReplyElement, noReplyModesDataSource);
        setNoReplyAfterSpinnerSelection();
    }

    private void setForwardingSpinnerSelection(Spinner spinner, ForwardingElement originalElement, CallForwardingSettingsModesDataSource dataSource) {
        // The index is found by mode alone, so an element stored as provide-number now matches the
        // user-defined entry.
        int selectedForwardingIndex = dataSource.getIndex(originalElement.mode);
        spinner.setSelection(selectedForwardingIndex);
    }

    private void setNoReplyAfterSpinnerSelection() {
        // The stored delay is a string; parseInt throws NumberFormatException if it is null, empty
        // or not a number. For "30", getIndex returns 2; any value outside 10 to 60 in steps of 10
        // selects index 0.
        int originalDelay = Integer.parseInt(configuration.callForwarding.noreply.delay);
        int selectedAfterIndex = forwardingDelayDataSource.getIndex(originalDelay);
        noReplyAfterSpinner.setSelection(selectedAfterIndex);
    }

    private void setForwardingModeSelectedListener(final Spinner spinner, final View row, final EditText text) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs for selections made in code as well as by the user, so each number row's
                // visibility follows the mode from start-up on.
                handleForwardingModeSelected(adapterView, row, text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void handleForwardingModeSelected(AdapterView<?> adapterView, View row, EditText text) {
        ForwardingElement selectedElement = (ForwardingElement) adapterView.getSelectedItem();
        if (selectedElement.mode == ForwardingMode.PROVIDE_NUMBER) {
            row.setVisibility(View.VISIBLE);
            // Moving focus into the field fires the focus listener, which opens the soft keyboard.
            text.requestFocus();
        } else {
            row.setVisibility(View.GONE);
        }
    }

    private void setInputFocusChangeListener() {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the window's current focus rather than v or hasFocus, so the keyboard
                // stays up when focus moves from one number field to the other and goes down when
                // it leaves both; with nothing focused, v's window token is used to hide it.
                View childFocus = getWindow().getCurrentFocus();
                if ((childFocus != null) && (childFocus instanceof EditText)) {
                    showSoftKeyboard(childFocus);
                } else {
                    hideSoftKeyboard(childFocus != null ? childFocus : v);
                }
            }
        };

        noReplyToText.setOnFocusChangeListener(listener);
        busyToText.setOnFocusChangeListener(listener);
    }

    private void showSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 0);
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setSendButtonOnClick() {
        sendButton.setOnClickListener(v -> {
            // Invalid input shows an error dialog and sends nothing.
            if (validInput()) {
                sendCallForwardingUpdate();
            } else {
                showErrorDialog();
            }
        });
    }

    private boolean validInput() {
        // Busy is checked first, and && skips the no-reply check once busy fails, so a single
        // error dialog covers both.
        return validateForwardingInput(busyToSpinner, busyToText) && validateForwardingInput(noReplyToSpinner, noReplyToText);
    }

    private boolean validateForwardingInput(Spinner forwardingSpinner, EditText forwardingNumberText) {
        ForwardingElement element = (ForwardingElement) forwardingSpinner.getSelectedItem();
        if (element.mode == ForwardingMode.PROVIDE_NUMBER) {
            // Only the provide-number mode is checked. After invalid characters are stripped at
            // least three must remain, so "12" is rejected and "123" passes; every other mode
            // always passes.
            String number = PhoneNumber.stripInvalidCharacters(forwardingNumberText.getText().toString());
            if (TextUtils.isEmpty(number) || (number.length() < 3)) {
                return false;
            }
        }

        return true;
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.settings_forwarding_number_error));
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(getString(R.string.common_ok), null);

        Dialog dialog = builder.create();
        dialog.show();
    }

    private void sendCallForwardingUpdate() {
        // Stored in the field so that onSuccess later saves this same ForwardingInfo.
        forwardingInfo = ForwardingHelper.createForwardingInfo(configuration, createBusyElement(), createNoReplyElement());
        forwardingTask = new CallForwardingTask(forwardingInfo);
        // Runs on a thread pool; the task's onPreExecute shows the progress dialog on the UI
        // thread first.
        TaskExecutor.threadPoolExecute(forwardingTask);
    }

    private ForwardingElement createBusyElement() {
        ForwardingElement selectedElement = (ForwardingElement) busyToSpinner.getSelectedItem();
        ForwardingElement originalElement = configuration.callForwarding.busy;
        String number = getNumber(selectedElement, busyToText, ForwardingSpinnerType.BUSY);
        // The busy rule has no delay, so null is passed; the result comes from getUpdatedElement
        // given the stored element and the new one.
        ForwardingElement newElement = ForwardingHelper.createForwardingElement(selectedElement.mode, number, null);
        return ForwardingHelper.getUpdatedElement(originalElement, newElement);
    }

    private ForwardingElement createNoReplyElement() {
        ForwardingElement selectedElement = (ForwardingElement) noReplyToSpinner.getSelectedItem();
        ForwardingElement originalElement = configuration.callForwarding.noreply;

        ForwardingDelay delayElement = (ForwardingDelay) noReplyAfterSpinner.getSelectedItem();
        // Seconds as a string, for example 30 becomes "30", the same form that
        // setNoReplyAfterSpinnerSelection parses on load.
        String delay = String.valueOf(delayElement.delay);
        String number = getNumber(selectedElement, noReplyToText, ForwardingSpinnerType.NO_REPLY);
        ForwardingElement newElement = ForwardingHelper.createForwardingElement(selectedElement.mode, number, delay);
        return ForwardingHelper.getUpdatedElement(originalElement, newElement);
    }

    @NonNull
    private String getNumber(ForwardingElement selectedElement, EditText numberText, ForwardingSpinnerType spinnerType) {
        // For provide-number the typed text is sent as entered; the stripping in
        // validateForwardingInput was used only to check its length.
        if (selectedElement.mode == ForwardingMode.PROVIDE_NUMBER) {
            return numberText.getText().toString();
        } else {
            // Other modes take the number saved in ForwardingUserProvidedStore for the matching
            // rule.
            if (spinnerType == ForwardingSpinnerType.NO_REPLY) {
                return ForwardingUserProvidedStore.getInstance(this).getUserProvidedNoReplyNumber();
            } else {
                return ForwardingUserProvidedStore.getInstance(this).getUserProvidedBusyNumber();
            }
        }
    }

    private void updateSettings() {
        AndroidSettings settings = AndroidSettings.getInstance(this);
        // Replaces the forwarding part of the shared configuration with the value just sent, then
        // persists the whole configuration.
        configuration.callForwarding = forwardingInfo;
        settings.setConfiguration(this, configuration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here, by closing the screen; everything else
        // goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();
        return true;
    }

    /**
     * Returns the exception instead of throwing it, because doInBackground runs off the UI thread;
     * onPostExecute, back on the UI thread, chooses success or failure from it.
     */
    private class CallForwardingTask extends AsyncTask<Object, Void, RequestExecutorException> {
        private final ForwardingInfo forwardingInfo;

        CallForwardingTask(ForwardingInfo forwardingInfo) {
            this.forwardingInfo = forwardingInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createAndShowProgressDialog();
        }

        private void createAndShowProgressDialog() {
            progressDialog = new ProgressDialog(ForwardingSettingsActivity.this);
            // Not cancelable, so the user cannot dismiss the dialog while the request is in
            // progress.
            progressDialog.setCancelable(false);
            String saveMessageText = getString(R.string.settings_forward_save_message);
            progressDialog.setMessage(saveMessageText);
            progressDialog.show();
        }

        @Override
        protected RequestExecutorException doInBackground(Object... params) {
            AndroidSettings androidSettings = AndroidSettings.getInstance(ForwardingSettingsActivity.this);
            // A new service is built on every run from the current AndroidSettings instance.
            CallForwardingService service = new CallForwardingService(androidSettings);

            try {
                service.setCallForwarding(forwardingInfo);
                // null signals success to onPostExecute.
                return null;
            } catch (RequestExecutorException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(RequestExecutorException exception) {
            if (exception == null) {
                onSuccess();
            } else {
                onFailure(exception);
            }
        }
    }

    private void onSuccess() {
        // The settings are saved before the dialog is dismissed and the screen closed, so the
        // stored configuration reflects the send before the activity finishes.
        updateSettings();
        dismissDialog();
        hideKeyboard();
        finish();
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void onFailure(RequestExecutorException exception) {
        ErrorHandler handler = new ErrorHandler(this);
        handler.handleError(exception);
        // The screen stays open with the user's selections, so the send can be retried.
        dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracking.startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UsageTracking.stopTracking();

        if (forwardingTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so neither the save nor the error
            // handling runs for this send.
            forwardingTask.cancel(true);
            dismissDialog();
        }
    }
}
