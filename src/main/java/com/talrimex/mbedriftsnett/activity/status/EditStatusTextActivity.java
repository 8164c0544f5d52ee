/*
 * Lets the user edit their status text and save it to the server. onCreate sets up the toolbar,
 * prefills the field from the launch intent and then attaches listeners; typing copies the text
 * into statusMessage and enables the Done menu item, which starts out disabled. Done, from the
 * menu or the keyboard, starts an EditStatusTextTask that strips emojis and calls
 * UserProfileService while a progress dialog blocks the screen. On success the status the server
 * returned is stored in StatusMessageStore and the activity finishes with RESULT_OK; on failure
 * ErrorHandler handles the exception and the screen stays open.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.domain.UserProfile;
import com.talrimex.mbedriftsnett.service.userprofile.UserProfileService;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.text.TelenorFontClearableEditText;
import com.vdurmont.emoji.EmojiParser;

/**
 * Activity for update status text
 */
public class EditStatusTextActivity extends AppCompatActivity {
    /**
     * Key for the starting status; it is private, so callers set it only through
     * createLaunchIntent.
     */
    private static final String EXTRA_STATUS_TEXT = "EXTRA_STATUS_TEXT";
    /**
     * Result extra read by the caller; finishWithResultOk is the only place it is written, and the
     * value is always true there.
     */
    public static final String EXTRA_STATUS_TEXT_CHANGED = "EXTRA_STATUS_TEXT_CHANGED";

    private TelenorFontClearableEditText statusEditText;
    private TextView statusTextHeader;
    /**
     * Null until the first edit, so every save sends text the user typed; clearing the field
     * leaves an empty string here.
     */
    private String statusMessage;
    /**
     * Null until onCreateOptionsMenu runs, which is why both listeners check it before use.
     */
    private MenuItem doneOptionItem;
    /**
     * Holds the latest save task so that starting a new save can cancel the earlier one.
     */
    private EditStatusTextTask editStatusTextTask;
    private ProgressDialog progressDialog;
    private boolean statusChanged = false;

    public static Intent createLaunchIntent(Context context, String statusText) {
        Intent intent = new Intent(context, EditStatusTextActivity.class);
        intent.putExtra(EXTRA_STATUS_TEXT, statusText);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_text_layout);
        configureToolbar();
        bindViews();
        // Content is filled before the listeners are attached, so the prefilled text does not fire
        // afterTextChanged and does not enable Done.
        populateContent();
        setEditTextListeners();
    }

    private void configureToolbar() {
        MBToolBar toolbar = (MBToolBar) findViewById(R.id.change_status_toolbar);
        toolbar.setTitle(getString(R.string.change_status_section_header));
        toolbar.configure(this);
    }

    private void bindViews() {
        statusTextHeader = (TextView) findViewById(R.id.absence_header_text);
        statusEditText = (TelenorFontClearableEditText) findViewById(R.id.status_about_me);
    }

    private void setEditTextListeners() {
        setOnTextChangedListener();
        setOnEditorActionListener();
    }

    private void setOnTextChangedListener(){
        statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                statusMessage = s.toString();

                // Any change enables Done, including deleting all the text.
                if(doneOptionItem != null && !doneOptionItem.isEnabled()){
                    doneOptionItem.setEnabled(true);
                }
            }
        });
    }

    private void setOnEditorActionListener(){
        statusEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every IME Done action is consumed even when the save is skipped because Done is
                // still disabled.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(doneOptionItem != null && doneOptionItem.isEnabled()){
                        saveStatusText();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void populateContent() {
        setHeaderText();
        setStatusText();
    }

    private void setHeaderText() {
        statusTextHeader.setText(getString(R.string.change_status_header_text));
    }

    private void setStatusText(){
        String status = getStatusFromIntent();
        // A missing or empty status shows an italic hint instead; otherwise the old text is
        // selected so the first keystroke replaces it.
        if(status != null && !status.equals("")){
            statusEditText.setText(status);
            statusEditText.selectAll();
        } else {
            statusEditText.setHint(getString(R.string.change_status_whats_happening_hint));
            statusEditText.setTypeface(null, Typeface.ITALIC);
        }
    }

    private String getStatusFromIntent() {
        if (getIntent().hasExtra(EXTRA_STATUS_TEXT)) {
            return getIntent().getStringExtra(EXTRA_STATUS_TEXT);
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes without calling setResult, so the caller receives RESULT_CANCELED and no
            // changed flag.
            case android.R.id.home:
                dismissKeyboard();
                finish();
                return true;
            case R.id.menu_done:
                dismissKeyboard();
                saveStatusText();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource also has a transfer item, which is hidden here; Done is shown but
        // stays disabled until the text changes.
        getMenuInflater().inflate(R.menu.transfer_menu, menu);
        MenuItem transferOptionItem = menu.findItem(R.id.menu_transfer);
        transferOptionItem.setVisible(false);

        doneOptionItem = menu.findItem(R.id.menu_done);
        doneOptionItem.setVisible(true);
        doneOptionItem.setEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    private void saveStatusText(){
        executeEditStatusTextTask(statusMessage);
    }

    private void dismissKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if(getCurrentFocus() != null){
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(),
                    0);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is already finishing by the time the keyboard is dismissed.
        super.onBackPressed();
        dismissKeyboard();
    }

    @Override
    protected void onDestroy() {
        cancelEditStatusTextTask();
        hideProgress();
        super.onDestroy();
    }

    private class EditStatusTextTask extends AsyncTask<Void, Void, UserProfile> {
        private RequestExecutorException exception;
        private String statusText;

        public EditStatusTextTask(String statusText) {
            this.statusText = statusText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected UserProfile doInBackground(Void... params) {
            UserProfileService userProfileService = new UserProfileService(EditStatusTextActivity.this);
            try {
                // Emojis are removed before sending, and null is passed through unchanged.
                String status = statusText != null ? EmojiParser.removeAllEmojis(statusText) : statusText;
                return userProfileService.updateUserStatusText(status);
            } catch (RequestExecutorException e) {
                // The exception is kept in a field because doInBackground runs off the UI thread;
                // onPostExecute reads it on the UI thread to choose the error path.
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserProfile userProfile) {
            super.onPostExecute(userProfile);
            hideProgress();

            // Success depends only on whether an exception was caught, not on whether the returned
            // profile is null.
            if (exception == null) {
                onSuccess(userProfile);
            } else {
                new ErrorHandler(EditStatusTextActivity.this).handleError(exception);
            }
        }
    }

    private void executeEditStatusTextTask(String statusText) {
        // Cancelling the previous task first keeps at most one running save, for example after a
        // menu Done and a keyboard Done in quick succession.
        cancelEditStatusTextTask();
        editStatusTextTask = new EditStatusTextTask(statusText);
        editStatusTextTask.execute();
    }

    private void cancelEditStatusTextTask() {
        if (editStatusTextTask != null)
            editStatusTextTask.cancel(true);
    }

    private void showProgress() {
        // Any earlier dialog is dismissed first so repeated saves never stack dialogs, and
        // setCancelable(false) keeps the user from dismissing it while the request runs.
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.change_status_saving_text));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void onSuccess(UserProfile userProfile) {
        // The stored value is the profile's freeTextStatus as returned by the server, not the
        // local text, so emoji removal is reflected.
        StatusMessageStore.getInstance(this).setStatusMessage(userProfile.freeTextStatus);
        UsageTracking.actionChangeStatusText();
        statusChanged = true;
        finishWithResultOk();
    }

    private void finishWithResultOk() {
        Intent data = new Intent();
        // statusChanged is set just before this call in onSuccess, so callers can treat the flag
        // as confirmation of a saved change.
        data.putExtra(EXTRA_STATUS_TEXT_CHANGED, statusChanged);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
