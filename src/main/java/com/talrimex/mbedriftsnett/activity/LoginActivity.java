/*
 * Signs the user in either automatically over the mobile network or with a phone number and
 * password, then fetches the configuration and opens MainActivity. Each onResume picks the path:
 * network authentication when there is connectivity, the mobile carrier is in use, tryNetwork is
 * set and no subscription error is pending; otherwise it shows the manual form. The network path
 * may force the mobile network and poll it with a NetworkCheckTask on a Timer, which reports back
 * through LoginActivityHandler messages. LoginService answers through loginOk, loginFailed and the
 * error-handler callback. A progress dialog covers each request, and cancelling it falls back to
 * manual login.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.aquarius.net.ServiceResult;
import com.tortevio.aquarius.utils.NetworkUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationServiceCallback;
import com.talrimex.mbedriftsnett.service.login.LoginErrorHandler;
import com.talrimex.mbedriftsnett.service.login.LoginErrorHandlerCallback;
import com.talrimex.mbedriftsnett.service.login.LoginResult;
import com.talrimex.mbedriftsnett.service.login.LoginService;
import com.talrimex.mbedriftsnett.service.login.LoginServiceCallBack;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.FontHelper;
import com.talrimex.mbedriftsnett.utils.NetworkCheckTask;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.ViewSupport;

import java.util.Timer;

/**
 * The Login Activity ui.
 */
public class LoginActivity extends DefaultActivity
        implements LoginServiceCallBack, View.OnClickListener, TextWatcher, LoginErrorHandlerCallback,
        TextView.OnEditorActionListener, ConfigurationServiceCallback {
    /**
     * Boolean intent extra that defaults to true; passing false makes the first resume show the
     * manual form.
     */
    public static final String EXTRA_TRY_NETWORK = "EXTRA_TRY_NETWORK";

    /**
     * Both launch methods shown write false under this key, so forceMobile comes out true only
     * from an intent built elsewhere.
     */
    private static final String EXTRA_FORCE_MOBILE = "force";
    /**
     * The network check task gets this as its attempt count and runs every 250 ms, which gives a
     * window of 40 × 250 ms = 10 seconds.
     */
    protected static final int MAX_NETWORK_CHECK_ATTEMPTS = 40;
    protected static final int NETWORK_CHECK_SLEEP_TIME_MS = 250;
    /**
     * validateInput requires the length to be strictly greater than this, so "abc" is rejected and
     * "abcd" is accepted.
     */
    private static final int MIN_PASSWORD_LENGTH = 3;

    private NetworkUtils networkUtils;
    private ProgressDialog serviceDialog;
    private LoginService loginService;
    /**
     * onPause sets this back to true, and onActivityResult sets it to false, so only the resume
     * right after a child activity skips network authentication.
     */
    private boolean tryNetwork = true;
    private boolean forceMobile = false;
    /**
     * Set when the service reports no subscription, and cleared at the end of onResume after the
     * path is chosen, so only the next resume is forced onto the manual form.
     */
    private boolean subscriptionError = false;
    private ConfigurationService configurationService;

    /**
     * One named timer serves the whole activity and is cancelled in onDestroy; a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer networkCheckTimer = new Timer("NetworkChecker");
    private NetworkCheckTask networkCheckTask;

    private Button buttonLogin;
    private EditText editUsername;
    private EditText editPassword;
    private TextView errorMessage;
    private Button buttonForgot;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * timer thread are handled on the UI thread.
     */
    private Handler handler = new LoginActivityHandler();

    public static void launch(Context context) {
        context.startActivity(createLaunchIntent(context, false));
    }

    public static void launch(Activity context, int requestCode) {
        context.startActivityForResult(createLaunchIntent(context, false), requestCode);
    }

    private static Intent createLaunchIntent(Context context, boolean forceMobile) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_FORCE_MOBILE, forceMobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        bind();
        setFont();
        getExtras();
        networkUtils = new NetworkUtils(this);

        LoginErrorHandler loginErrorHandler = new LoginErrorHandler(this, this);
        loginService =
                new LoginService(this, this, loginErrorHandler);
    }

    private void getExtras() {
        // Both extras are read with defaults, so a plain intent gives tryNetwork true and
        // forceMobile false.
        tryNetwork = getIntent().getBooleanExtra(LoginActivity.EXTRA_TRY_NETWORK, true);
        forceMobile = getIntent().getBooleanExtra(LoginActivity.EXTRA_FORCE_MOBILE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is decided again on every resume, not just in onCreate.
        if (shouldTryNetworkAuth()) {
            hideManualLoginLayout();
            startNetworkAuthentication();
        } else {
            showManualLoginContent();
        }
        subscriptionError = false;
    }

    private void hideManualLoginLayout() {
        findViewById(R.id.login_outer_scrollview).setVisibility(View.GONE);
    }

    private boolean shouldTryNetworkAuth() {
        return networkUtils.hasNetworkConnectivity() && networkUtils.willUseMobileCarrier() && tryNetwork &&
                !subscriptionError;
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so Back never leaves this
        // screen for an earlier one.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        // Re-arms network authentication for the next resume and restores the default network
        // while the activity is in the background.
        tryNetwork = true;
        resetDefaultNetworkIfChanged();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (serviceDialog != null && serviceDialog.isShowing()) {
            serviceDialog.dismiss();
        }
        // Stops any pending network checks so they cannot post messages after destruction.
        networkCheckTimer.cancel();
        super.onDestroy();

    }

    private void showManualLoginContent() {
        findViewById(R.id.login_outer_scrollview).setVisibility(View.VISIBLE);
        if (networkCheckTask != null)
            networkCheckTask.cancel(); //If the network connection returns it will start a network request, but the ui is set to manual login.
        if (serviceDialog != null && serviceDialog.isShowing()) {
            serviceDialog.dismiss();
        }

        // Fills the username only when settings hold a non-empty value; otherwise the current text
        // stays.
        setLoginUsernameFromSettings();
        setFocus();
    }

    private void setLoginUsernameFromSettings() {
        AndroidSettings settings = AndroidSettings.getInstance(this);
        String loginUsername = settings.getLoginUsername();
        if (!TextUtils.isEmpty(loginUsername))
            editUsername.setText(loginUsername);
    }

    private void hideAuthFailure() {
        errorMessage.setVisibility(View.GONE);
        ViewSupport.setBackgroundDrawable(editUsername, getResources().getDrawable(R.drawable.bg_edittext));
        ViewSupport.setBackgroundDrawable(editPassword, getResources().getDrawable(R.drawable.bg_edittext));
    }

    private void bind() {
        buttonLogin = getButton(R.id.login_btn_login);
        buttonLogin.setOnClickListener(this);

        buttonForgot = getButton(R.id.login_btn_forgot_pw);
        buttonForgot.setOnClickListener(this);

        editUsername = getEditText(R.id.login_edittext_username);
        editUsername.addTextChangedListener(this);
        editUsername.setOnEditorActionListener(this);

        editPassword = getEditText(R.id.login_edittext_password);
        editPassword.addTextChangedListener(this);
        editPassword.setOnEditorActionListener(this);
        errorMessage = getTextView(R.id.login_invalid_input);
    }

    private void setFont() {
        TextView mBText = (TextView) findViewById(R.id.login_text_mb);
        FontHelper.instance(LoginActivity.this).typeFaceTextView(mBText, FontHelper.LIGHT);
    }

    /**
     * Focus goes to the first empty field, or to the login button when both are filled.
     */
    private void setFocus() {
        if (TextUtils.isEmpty(editUsername.getText()))
            editUsername.requestFocus();
        else if (TextUtils.isEmpty(editPassword.getText()))
            editPassword.requestFocus();
        else
            buttonLogin.requestFocus();
    }

    private void startNetworkAuthentication() {
        showServiceDialog();
        // The mobile network is forced and polled only when forcing is requested and networkUtils
        // confirms the mobile network; otherwise the request is sent at once.
        if (forceMobile && networkUtils.isUsingNorwegianMobileNetwork()) {
            networkUtils.forceMobile();
            networkCheckTask =
                    new NetworkCheckTask(MAX_NETWORK_CHECK_ATTEMPTS, handler, networkUtils);
            // The first check runs immediately (delay 0), then repeats every 250 ms until the task
            // stops or is cancelled.
            networkCheckTimer.scheduleAtFixedRate(networkCheckTask, 0, NETWORK_CHECK_SLEEP_TIME_MS);
        } else {
            sendNetworkLoginRequest();
        }
    }

    private void sendNetworkLoginRequest() {
        loginService.loginUsingNetwork();
    }

    protected void showServiceDialog() {
        // Each call creates a new dialog; the field keeps only the latest one, which is the one
        // that gets dismissed later.
        serviceDialog = new ProgressDialog(LoginActivity.this);
        serviceDialog.setMessage(getString(R.string.authentication_progress_message));
        serviceDialog.setIndeterminate(true);
        // Cancelling the dialog, for example with Back, stops the login service and shows the
        // manual form.
        serviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                forceManualLogin();
            }
        });
        serviceDialog.show();
    }

    private void forceManualLogin() {
        loginService.stop();
        showManualLoginContent();
    }

    private void startManualAuthentication() {
        editPassword.clearFocus();
        editUsername.clearFocus();
        showServiceDialog();
        // authenticate with the given username and password.
        loginService.login(editUsername.getText().toString(), editPassword.getText().toString());

    }

    /**
     * A text that cannot be parsed gives null and fails validation, as does a non-mobile number or
     * a short password.
     */
    private boolean validateInput() {
        PhoneNumber number = PhoneNumber.parse(editUsername.getText().toString());
        // type 0: mobile number
        return number != null
                && number.getType() == 0 &&
                editPassword.getText().length() > MIN_PASSWORD_LENGTH;
    }

    @Override
    public void loginOk() {
        // Restores the default network before the configuration request so that request does not
        // run over the forced mobile network.
        resetDefaultNetworkIfChanged();
        configurationService = new ConfigurationService(LoginActivity.this, LoginActivity.this);
        configurationService.getConfiguration();
    }

    protected void resetDefaultNetworkIfChanged() {
        if (forceMobile) {
            networkUtils.resetDefaultNetwork();
        }
    }

    @Override
    public void loginFailed() {
        resetDefaultNetworkIfChanged();
        showManualLoginContent();
    }

    @Override
    public void handleLoginServiceError(LoginResult error) {
        LoginResult.Status status = error.getStatus();

        // A no-subscription status opens NoSubscriptionActivity; subscriptionError keeps the
        // following resume on the manual form.
        if (status == LoginResult.Status.ERROR_NO_SUBSCRIPTION) {
            subscriptionError = true;
            showNoSubscriptionActivity();
        } else
            showMessageForFailure(status);
    }

    private void showNoSubscriptionActivity() {
        startActivity(new Intent(this, NoSubscriptionActivity.class));
        ViewSupport.setBackgroundDrawable(editUsername, (getResources().getDrawable(R.drawable.bg_edittext_invalid)));
        editUsername.requestFocus();
        editPassword.setText("");
    }

    /**
     * Chooses the error text and which field gets the invalid background and focus; any status
     * other than the two listed gets the generic message on the password field.
     */
    private void showMessageForFailure(final LoginResult.Status statusCode) {
        String errorMsg;
        EditText focusView;
        switch (statusCode) {
            case ERROR_TELENOR_ONLY: // user is not a telenor user
                errorMsg = getString(R.string.login_error_telenor_only);
                focusView = editUsername;
                break;

            case ERROR_LOGIN_FAILED: // user did make an error while logging in
                errorMsg = getString(R.string.login_error_password_mismatch);
                focusView = editPassword;
                break;

            default: // something went wrong
                errorMsg = getString(R.string.login_error_login_failed_generic);
                focusView = editPassword;
                break;
        }
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(errorMsg);
        ViewSupport.setBackgroundDrawable(focusView, getResources().getDrawable(R.drawable.bg_edittext_invalid));
        focusView.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // A login click with invalid input does nothing; the forgot button opens
        // ChangePasswordActivity with request code 0.
        if ((view == buttonLogin) && validateInput()) {
            startManualAuthentication();
        } else if (view == buttonForgot) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This arrives after onPause set tryNetwork to true and before onResume, so the assignment
        // below decides the next resume.
        super.onActivityResult(requestCode, resultCode, data);
        tryNetwork = false; // skip network authentication on the following resume
        if (resultCode == RESULT_OK) {
            // The password is filled in only on RESULT_OK and only when the extra is present; its
            // value is taken through toString.
            if (data != null && data.hasExtra("EXTRA_NEW_PASSWORD")) {
                autoFillPasswordFromData(data);
                Toast.makeText(this, getString(R.string.login_password_autocompleted), Toast.LENGTH_SHORT).show();
            }
        } // do nothing if password reset activity was canceled
    }

    private void autoFillPasswordFromData(Intent data) {
        String password = data.getExtras().get("EXTRA_NEW_PASSWORD").toString();
        editPassword.setText(password);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Nothing to do here.
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Nothing to do here.
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing into either field clears any shown error and resets both field backgrounds.
        if (!TextUtils.isEmpty(editable.toString())) {
            hideAuthFailure();
        }

        // The button's state follows validateInput after every change to either field.
        if (validateInput()) {
            buttonLogin.setEnabled(true);
        } else {
            buttonLogin.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Next on the username moves focus to the password, and Done on the password submits when
        // the input is valid. Returning true marks the action as handled.
        if (v == editUsername && actionId == EditorInfo.IME_ACTION_NEXT) {
            result = editPassword.requestFocus();
        } else if (v == editPassword && actionId == EditorInfo.IME_ACTION_DONE && validateInput()) {
            startManualAuthentication();
            result = true;
        }

        return result;
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        // The configuration value is not read here; MainActivity starts and this activity finishes
        // with RESULT_OK for callers that used a request code.
        startActivity(new Intent(this, MainActivity.class));
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onConfigurationFailure(ServiceResult serviceResult) {
        // forceManualLogin also stops the login service and shows the manual form, and the toast
        // explains why.
        serviceDialog.dismiss();
        forceManualLogin();
        showToast(R.string.authentication_get_configuration_failed);
    }

    @Override
    public String getTitleBarTitle() {
        // A null title is returned for the title bar on this screen.
        return null;
    }

    /**
     * A non-static inner class, so it can call the activity's methods directly.
     */
    private class LoginActivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 1: network check failed, 2: network check succeeded
            if (msg.what == 1) {
                // Message 1 means the network check failed: the user gets a toast and falls back
                // to the manual form. Message 2 sends the network login request, and any other
                // message goes to the base Handler.
                showToast(R.string.authentication_error_telenor_only);
                showManualLoginContent();
            } else if (msg.what == 2) {
                sendNetworkLoginRequest();
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
