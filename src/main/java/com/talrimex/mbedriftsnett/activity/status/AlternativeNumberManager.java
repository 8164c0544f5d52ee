/*
 * Shows and drives a switch row for publishing an alternative number. Each onSelfStatusUpdated
 * stores the status, then either hides the row or shows the first alternative number and sets the
 * switch from whether a display number is already set. Toggling the switch, directly or by tapping
 * the row, shows a blocking progress dialog and runs a background task that sends the first
 * alternative number, or an empty string to turn it off. When the task finishes, the dialog closes
 * and the switch is re-synced from the stored status; on success the presenter is notified.
 * onSelfStatusUpdated must run first, since most helpers read currentSelfStatus without a null
 * check.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

import java.util.List;

class AlternativeNumberManager {
    private final Context context;
    private final Views views;
    private final SelfStatusService selfStatusService;
    private final ChangeQueueStateContract.Presenter presenter;
    private AlternativeNumberTask alternativeNumberTask;
    private ProgressDialog progressDialog;
    /**
     * Last status passed to onSelfStatusUpdated; the switch state is always derived from it, never
     * from what the user last toggled.
     */
    private SelfStatus currentSelfStatus;

    public AlternativeNumberManager(Context context, Views views, SelfStatusService selfStatusService, ChangeQueueStateContract.Presenter presenter) {
        this.context = context;
        this.views = views;
        this.selfStatusService = selfStatusService;
        this.presenter = presenter;
    }

    public void onSelfStatusUpdated(SelfStatus selfStatus) {
        currentSelfStatus = selfStatus;
        configureAlternativeNumber();
    }

    private void configureAlternativeNumber() {
        if (hasAlternativeNumber()) {
            showAlternativeNumber();
        } else {
            views.numberView.setVisibility(View.GONE);
        }
    }

    private boolean hasAlternativeNumber() {
        return currentSelfStatus.hasAlternativeNumbers();
    }

    private void showAlternativeNumber() {
        views.numberView.setVisibility(View.VISIBLE);

        // Tapping anywhere on the row flips the switch, which fires the checked listener and so
        // sends a request.
        views.numberView.setOnClickListener(v -> views.switchCompat.setChecked(!views.switchCompat.isChecked()));
        setRowSubTitle();
        updateCheckBox();
        enableOnCheckedListener();
    }

    private void setRowSubTitle() {
        PhoneNumber phoneNumber = getDisplayNumber();
        if (phoneNumber != null) {
            views.row.setText(phoneNumber.getDisplayFormat());
        }
    }

    /**
     * Parses the first alternative number, or returns null when there are none; setRowSubTitle
     * then leaves the row text unchanged.
     */
    private PhoneNumber getDisplayNumber() {
        PhoneNumber phoneNumber = null;
        if (currentSelfStatus.hasAlternativeNumbers()) {
            phoneNumber = PhoneNumber.parse(currentSelfStatus.getAltANumbers().get(0));
        }
        return phoneNumber;
    }

    /**
     * The listener is detached around setChecked so that syncing the switch to the stored status
     * does not itself send a request.
     */
    private void updateCheckBox() {
        disableOnCheckedListener();
        if (displayNumberEnabled()) {
            views.switchCompat.setChecked(true);
        } else {
            views.switchCompat.setChecked(false);
        }
        enableOnCheckedListener();
    }

    private void disableOnCheckedListener() {
        views.switchCompat.setOnCheckedChangeListener(null);
    }

    /**
     * Enabled means a display number object exists and its number is non-empty.
     */
    private boolean displayNumberEnabled() {
        return currentSelfStatus.getAlternativeDisplayNumber() != null &&
            !TextUtils.isEmpty(currentSelfStatus.getAlternativeDisplayNumber().number);
    }

    private void enableOnCheckedListener() {
        views.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDisplayNumber(isChecked);
                trackUsage(isChecked);
            }
        });
    }

    private void trackUsage(boolean isChecked) {
        if (isChecked) {
            UsageTracking.actionAltNumberOn();
        } else {
            UsageTracking.actionAltNumberOff();
        }
    }

    public void updateDisplayNumber(boolean displayEnabled) {
        showProgressDialog();
        sendDisplayNumber(displayEnabled);
    }

    /**
     * Only one dialog exists at a time; the user cannot dismiss it, and it is closed only in the
     * task's onPostExecute.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.display_number_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void disposeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Enabling sends the first alternative number; disabling sends an empty string.
     */
    private void sendDisplayNumber(boolean displayEnabled) {
        if (displayEnabled) {
            String availableANumber = getAvailableANumber();
            executeAlternativeNumberTask(availableANumber);
        } else {
            executeAlternativeNumberTask("");
        }
    }

    private void executeAlternativeNumberTask(String number) {
        // Cancels any earlier request before starting a new one, so only the latest toggle's task
        // is tracked.
        cancelAlternativeNumberTask();

        alternativeNumberTask = new AlternativeNumberTask(number);
        TaskExecutor.threadPoolExecute(alternativeNumberTask);
    }

    public void cancelAlternativeNumberTask() {
        if (alternativeNumberTask != null) {
            alternativeNumberTask.cancel(true);
        }
    }

    private String getAvailableANumber() {
        if (currentSelfStatus != null && currentSelfStatus.hasAlternativeNumbers()) {
            List<String> altANumbers = currentSelfStatus.getAltANumbers();
            return altANumbers.get(0); // use first A number
        } else {
            return null;
        }
    }

    /**
     * Plain holder that the caller fills with the row's views before use.
     */
    public static class Views {
        public TextView row;
        public SwitchCompat switchCompat;
        public View numberView;
    }

    /**
     * Sends the number off the UI thread. A RequestExecutorException is stored rather than thrown,
     * and is reported on the UI thread in onPostExecute.
     */
    private class AlternativeNumberTask extends AsyncTask<Object, Void, Void> {
        private final String displayNumber;
        private RequestExecutorException exception;

        public AlternativeNumberTask(String displayNumber) {
            this.displayNumber = displayNumber;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                selfStatusService.setAlternativeNumber(displayNumber);
            } catch (RequestExecutorException e) {
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (exception != null) { // Something went wrong with the display number request
                ErrorHandler errorHandler = new ErrorHandler(context);
                errorHandler.handleError(exception);

                updateCheckBox(); // Make sure correct "checked" status is displayed
                disposeProgressDialog();
            } else {
                disposeProgressDialog();
                updateCheckBox(); // Make sure correct "checked" status is displayed
                presenter.AltNumberChanged();
            }
        }
    }
}
