/*
 * Drives the sign-in screen. On resume it either tries automatic login over the mobile carrier
 * network or shows a username/password form. On success it fetches configuration, opens the main
 * screen and finishes. On API 23 and later, resume first runs a contacts and phone permission flow
 * and an overlay-permission prompt, and the askingForPermissions flag holds back login until those
 * dialogs settle. Network login may first force mobile data and poll connectivity through a timer
 * task whose results arrive as messages on LoginHandler. Background work runs in three AsyncTasks
 * whose onPostExecute callbacks either report failures into the form or chain the next step, and
 * onPause cancels them and restores the default network.
 */
package com.talrimex.mbedriftsnett.activity.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortevio.aquarius.utils.NetworkUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.AutoSearchOverdrawCallback;
import com.talrimex.mbedriftsnett.activity.AutoSearchOverdrawDialogFragment;
import com.talrimex.mbedriftsnett.activity.ChangePasswordActivity;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.permissions.PermissionDialogHelper;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.service.login.LoginResult;
import com.talrimex.mbedriftsnett.service.login.LoginService;
import com.talrimex.mbedriftsnett.service.login.LoginType;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.NetworkCheckTask;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.Timer;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_CONTACTS;

/**
 * The activity is its own click, editor-action and overlay-dialog callback, so the handlers below
 * compare the source view against the bound fields to tell the buttons and inputs apart.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, AutoSearchOverdrawCallback {

    /**
     * Compared with strict greater-than in validateInput, so a password needs at least 4
     * characters and a 3-character one fails.
     */
    private static final int MIN_PASSWORD_LENGTH = 3;
    /**
     * Request code for the system overlay-permission settings screen; onActivityResult checks it
     * to re-evaluate auto-search permissions.
     */
    private static final int REQUEST_PERMISSION_OVERLAY = 33;

    /**
     * Boolean extra read in getExtras; it defaults to true when absent, so a caller passes false
     * to suppress automatic network login.
     */
    public static final String EXTRA_TRY_NETWORK = "EXTRA_TRY_NETWORK";
    private static final int REQUEST_CHANGE_PASSWORD = 333;

    /**
     * Written after the caller's extras in createLaunchIntent, so it overrides any same-named key
     * those extras carry.
     */
    private static final String EXTRA_FORCE_MOBILE = "force";

    /**
     * Passed to NetworkCheckTask as its attempt cap; with the 250 ms period below, 40 attempts
     * span about 10 seconds.
     */
    private static final int MAX_NETWORK_CHECK_ATTEMPTS = 40;
    private static final int NETWORK_CHECK_SLEEP_TIME_MS = 250;

    private LoginService loginService;

    private TextView inputErrorView;
    private Button buttonForgot;
    private Button buttonLogin;
    private ProgressDialog serviceDialog;

    private TextInputLayout editUsernameLayout;
    private TextInputLayout editPasswordLayout;
    private ImageView usernameIconView;
    private ImageView passwordIconView;
    private AsyncTask loginTask;
    /**
     * One timer thread serves every network check; it is cancelled only in onDestroy, after which
     * it can no longer schedule tasks.
     */
    private Timer networkCheckTimer = new Timer("NetworkChecker");
    private NetworkUtils networkUtils;
    /**
     * Static, so each onCreate replaces it with a handler bound to the newest activity, which the
     * handler holds only weakly.
     */
    private static LoginHandler handler;
    private NetworkCheckTask networkCheckTask;
    /**
     * Reset to true in every onPause and cleared after returning from the change-password screen,
     * so automatic login is skipped only for the resume that follows that return.
     */
    private boolean tryNetwork = true;
    private ConfigurationTask configurationTask;

    /**
     * Set when a contacts denial comes back with no rationale to show, which the platform reports
     * once the user chose not to be asked again; later checks then send the user to app settings.
     */
    private boolean permissionReadContactsAlwaysDeny;

    private AlertDialog permissionDialog;
    /**
     * Guards proceedLogin in checkPermissions so login does not start while a permission dialog or
     * request is outstanding; the dialog callbacks clear it, and so does the return from the
     * overlay settings screen.
     */
    private boolean askingForPermissions;

    private boolean forceMobile = false;
    /**
     * Set from a permission result and consumed in onResume, so the fragment is shown only once
     * the activity is resumed.
     */
    private boolean needToShowOverdrawPermissionFragment;

    /**
     * Starts login as the root of a fresh task, clearing any existing activities, with automatic
     * network login allowed and mobile forcing off.
     */
    public static void launch(Context context) {
        context.startActivity(createLaunchIntent(context, false, null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Starts login for a result; extras such as EXTRA_TRY_NETWORK pass through to getExtras, and
     * ConfigurationTask sets RESULT_OK on success.
     */
    public static void launch(Activity context, int requestCode, Bundle extras) {
        context.startActivityForResult(createLaunchIntent(context, false, extras), requestCode);
    }

    private static Intent createLaunchIntent(Context context, boolean shouldForceMobileAuth, Bundle extras) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FORCE_MOBILE, shouldForceMobileAuth);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Views are bound first, and extras plus networkUtils must be set before the battery
        // check, because that check reads both through shouldTryNetworkAuth.
        bind();
        getExtras();

        // Replaces the static handler so timer messages reach this instance.
        handler = new LoginHandler(this);
        networkUtils = new NetworkUtils(this);
        loginService = new LoginService(AndroidSettings.getInstance(this));

        showBatteryOptimizationDialogIfNecessary();
    }

    private void showBatteryOptimizationDialogIfNecessary() {
        // The dialog is shown only when the form will be used, that is, when automatic network
        // login is not going to start.
        if (BatteryOptimizationUtil.shouldShowDialog(this) && !shouldTryNetworkAuth()) {
            BatteryOptimizationUtil.showOptimizationDialog(this);
        }
    }

    private void getExtras() {
        tryNetwork = getIntent().getBooleanExtra(EXTRA_TRY_NETWORK, true);
        forceMobile = getIntent().getBooleanExtra(EXTRA_FORCE_MOBILE, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracking.startTracking();
        UsageTracking.trackLoginView();

        // Below API 23 permissions are granted at install time, so login proceeds directly; from
        // 23 on it waits on the runtime permission checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            proceedLogin();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
            // Runs after checkPermissions, so an overlay prompt flagged by an earlier permission
            // result is shown on this resume.
            showOverdrawPermissionFragmentIfNecessary();
        }
    }

    private void proceedLogin() {
        // Automatic login hides the form; its failure paths reveal it again through
        // showManualLoginContent.
        if (shouldTryNetworkAuth()) {
            hideManualLoginLayout();
            startNetworkAuthentication();
        } else {
            showManualLoginContent(this);
        }
    }

    private void showOverdrawPermissionFragmentIfNecessary() {
        if (needToShowOverdrawPermissionFragment) {
            AutoSearchOverdrawDialogFragment fragment = new AutoSearchOverdrawDialogFragment();
            fragment.setCallback(this);
            fragment.show(getSupportFragmentManager(), "tag");

            needToShowOverdrawPermissionFragment = false;
        }
    }

    private void checkPermissions() {
        // Only WRITE_CONTACTS is checked, though the request asks for read and write together.
        // There are three branches: a permanent denial leads to app settings, a rationale shows an
        // explanatory dialog, and otherwise the system prompt is requested.
        if (PermissionHelper.noPermission(this, WRITE_CONTACTS)) {
            if (permissionReadContactsAlwaysDeny) {
                askingForPermissions = true;
                // Dismisses any previous dialog before the field is replaced, so no shown dialog
                // is left without a reference.
                dismissPermissionDialog();
                permissionDialog = PermissionDialogHelper.createContactsDialog(this, new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Request code 0 is not matched in onActivityResult; the recheck happens
                        // in the onResume that follows the return from settings.
                        startActivityForResult(intent, 0);
                    }
                });
                permissionDialog.show();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_CONTACTS)) {
                askingForPermissions = true;
                dismissPermissionDialog();
                permissionDialog = PermissionDialogHelper.createContactsDialog(this);
                permissionDialog.show();
            } else {
                askingForPermissions = true;
                ActivityCompat.requestPermissions(this, new String[]{READ_CONTACTS, WRITE_CONTACTS}, PermissionHelper.PERMISSION_READ_WRITE_CONTACTS);
            }
        } else if (!askingForPermissions) {
            proceedLogin();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionHelper.PERMISSION_AUTOSOK:
                handleRequestPermissionAutosok(grantResults);
                break;
            case PermissionHelper.PERMISSION_READ_WRITE_CONTACTS:
                handleRequestPermissionReadContacts(grantResults);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void handleRequestPermissionAutosok(@NonNull int[] grantResults) {
        // When everything is granted but overlays are not allowed, the fragment is flagged rather
        // than shown here, and onResume shows it.
        if (PermissionHelper.allGranted(grantResults)) {
            if (!Settings.canDrawOverlays(this)) {
                needToShowOverdrawPermissionFragment = true;
            } else {
                proceedLogin();
            }
        } else {
            // On denial the user can either continue without auto-search, which clears the guard
            // and logs in, or retry the phone-state and call-log request.
            dismissPermissionDialog();
            permissionDialog = PermissionDialogHelper.createAutoSearchPermissionDeniedDialog(this, new Command() {
                @Override
                public void execute() throws PermissionException {
                    askingForPermissions = false;
                    proceedLogin();
                }
            }, new Command() {
                @Override
                public void execute() throws PermissionException {
                    ActivityCompat.requestPermissions(
                            LoginActivity.this, new String[]{READ_PHONE_STATE, READ_CALL_LOG},
                            12);
                }
            });
            permissionDialog.show();
        }
    }

    private void handleRequestPermissionReadContacts(@NonNull int[] grantResults) {
        // Only the first result decides, which is READ_CONTACTS in the request order; success
        // chains straight into the phone-state and call-log request.
        if (PermissionHelper.firstInArrayGranted(grantResults)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{READ_PHONE_STATE, READ_CALL_LOG},
                    12);
        } else {
            // No rationale after a denial means future requests will show no prompt, so the next
            // checkPermissions takes the settings route.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CONTACTS)) {
                permissionReadContactsAlwaysDeny = true;
            }
            dismissPermissionDialog();
            permissionDialog = PermissionDialogHelper.createContactsDialog(this);
            permissionDialog.show();
        }
    }

    private void hideManualLoginLayout() {
        findViewById(R.id.login_input_layout).setVisibility(View.GONE);
    }

    private boolean shouldTryNetworkAuth() {
        // All three must hold: connectivity, a route over the mobile carrier, and no opt-out
        // through tryNetwork.
        return networkUtils.hasNetworkConnectivity() && networkUtils.willUseMobileCarrier() && tryNetwork;
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        // Re-enabled here so that onActivityResult, which runs before the next onResume, can clear
        // it for that one resume.
        tryNetwork = true;
        // Undoes the forced mobile routing before the tasks are cancelled and the screen leaves
        // the foreground.
        resetDefaultNetworkIfChanged();
        UsageTracking.stopTracking();
        super.onPause();

        if (configurationTask != null) {
            configurationTask.cancel(true);
        }
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        dismissPermissionDialog();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceDialog != null && serviceDialog.isShowing()) {
            serviceDialog.dismiss();
        }
        // Stops the timer thread; the timer cannot schedule again after this.
        networkCheckTimer.cancel();
        super.onDestroy();
    }

    /**
     * Static and taking the activity, so LoginHandler can call it with the instance from its weak
     * reference. It cancels any running network poll and dismisses the progress dialog before
     * prefilling and focusing.
     */
    private static void showManualLoginContent(LoginActivity context) {
        context.findViewById(R.id.login_input_layout).setVisibility(View.VISIBLE);
        if (context.networkCheckTask != null) {
            context.networkCheckTask.cancel();
        }
        if (context.serviceDialog != null && context.serviceDialog.isShowing()) {
            context.serviceDialog.dismiss();
        }
        context.setLoginUsernameFromSettings();
        context.setFocus();
    }

    private void setLoginUsernameFromSettings() {
        String username = AndroidSettings.getInstance(this).getLoginUsername();
        // Prefills the stored username only when one exists, so an empty setting leaves the field
        // as it is.
        if (!TextUtils.isEmpty(username)) {
            editUsernameLayout.getEditText().setText(username);
        }
    }

    private void bind() {
        buttonLogin = (Button) findViewById(R.id.login_btn_login);
        buttonLogin.setOnClickListener(this);

        buttonForgot = (Button) findViewById(R.id.login_btn_forgot_pw);
        buttonForgot.setOnClickListener(this);

        inputErrorView = (TextView) findViewById(R.id.login_input_error_view);

        usernameIconView = (ImageView) findViewById(R.id.login_edittext_username_icon);
        editUsernameLayout = (TextInputLayout) findViewById(R.id.login_edittext_username_layout);
        // Both fields get their own watcher with the same behaviour: any edit revalidates the form
        // and toggles the login button.
        editUsernameLayout.getEditText().addTextChangedListener(new TextChangeListener());
        editUsernameLayout.getEditText().setOnEditorActionListener(this);

        passwordIconView = (ImageView) findViewById(R.id.login_edittext_password_icon);
        editPasswordLayout = (TextInputLayout) findViewById(R.id.login_edittext_password_layout);
        editPasswordLayout.getEditText().addTextChangedListener(new TextChangeListener());
        editPasswordLayout.getEditText().setOnEditorActionListener(this);
    }

    private void setFocus() {
        // Focuses the first empty field, or the button when both are filled; for example, a
        // prefilled username moves focus to the password.
        if (TextUtils.isEmpty(editUsernameLayout.getEditText().getText())) {
            editUsernameLayout.getEditText().requestFocus();
        } else if (TextUtils.isEmpty(editPasswordLayout.getEditText().getText())) {
            editPasswordLayout.getEditText().requestFocus();
        } else {
            buttonLogin.requestFocus();
        }
    }

    private void startNetworkAuthentication() {
        // The progress dialog is cancellable, and cancelling it switches to manual login.
        showServiceDialog();
        // Mobile is forced only on a Norwegian mobile network. The timer task then runs
        // immediately and every 250 ms, reporting through the handler, which either starts the
        // login request or falls back to the form.
        if (forceMobile && networkUtils.isUsingNorwegianMobileNetwork()) {
            networkUtils.forceMobile();
            networkCheckTask = new NetworkCheckTask(MAX_NETWORK_CHECK_ATTEMPTS, handler, networkUtils);
            networkCheckTimer.scheduleAtFixedRate(networkCheckTask, 0, NETWORK_CHECK_SLEEP_TIME_MS);
        } else {
            sendNetworkLoginRequest(this);
        }
    }

    private static void sendNetworkLoginRequest(LoginActivity instance) {
        // Uses instance.new because the handler calls this from a static context.
        instance.loginTask = instance.new LoginAutoTask();
        TaskExecutor.threadPoolExecute(instance.loginTask);
    }

    private void showServiceDialog() {
        // A new dialog is made per attempt; the field holds the latest one, which the task
        // callbacks and onDestroy dismiss.
        serviceDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        serviceDialog.setMessage(getString(R.string.authentication_progress_message));
        serviceDialog.setIndeterminate(true);
        serviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                forceManualLogin();
            }
        });
        serviceDialog.show();
    }

    private void forceManualLogin() {
        showManualLoginContent(this);
    }

    private void startManualAuthentication() {
        // Moves focus off the input fields before the progress dialog appears.
        findViewById(R.id.login_auto_hint).requestFocus();
        showServiceDialog();

        loginTask = new LoginManualTask();
        TaskExecutor.threadPoolExecute(loginTask);
    }

    private boolean validateInput() {
        // The username counts as valid when PhoneNumber.parse returns non-null.
        boolean validUsername = PhoneNumber.parse(editUsernameLayout.getEditText().getText().toString()) != null;
        boolean validPassword = editPasswordLayout.getEditText().getText().length() > MIN_PASSWORD_LENGTH;

        return validUsername && validPassword;
    }

    private void resetDefaultNetworkIfChanged() {
        // Runs whenever forceMobile is set, even if forcing was skipped because the network was
        // not a Norwegian mobile one.
        if (forceMobile) {
            networkUtils.resetDefaultNetwork();
        }
    }

    @Override
    public void onClick(View v) {
        // An invalid form makes a login click do nothing; the text watcher also disables the
        // button in that state.
        if (v == buttonLogin && validateInput()) {
            startManualAuthentication();
        } else if (v == buttonForgot) {
            startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CHANGE_PASSWORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result carrying EXTRA_NEW_PASSWORD fills the password, whichever request code it
        // answers.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("EXTRA_NEW_PASSWORD")) {
            autoFillPasswordFromData(data);
            Toast.makeText(this, getString(R.string.login_password_autocompleted), Toast.LENGTH_SHORT).show();
        }

        if(requestCode == REQUEST_PERMISSION_OVERLAY) {
            // Returning from the overlay settings without enough permissions offers the choice
            // again through the denied dialog.
            if(!PermissionHelper.haveSufficientPermissionsForAutoSearch(this)) {
                autoSearchOverdrawPermissionDialogCancel();
            }

            askingForPermissions = false;
        }

        else if (requestCode == REQUEST_CHANGE_PASSWORD) {
            // Cleared after change-password, so the following onResume shows the form with the new
            // password instead of logging in over the network.
            tryNetwork = false;
        }
    }

    private void autoFillPasswordFromData(Intent data) {
        // Reads the extra through toString, so any value type works; it must be present, which the
        // hasExtra check in the caller ensures.
        String newPassword = data.getExtras().get("EXTRA_NEW_PASSWORD").toString();
        editPasswordLayout.getEditText().setText(newPassword);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next on the username moves to the password, and Done on the password logs in when the
        // form is valid. Returning false otherwise lets the default editor handling run.
        if (v == editUsernameLayout.getEditText() && actionId == EditorInfo.IME_ACTION_NEXT) {
            return editPasswordLayout.getEditText().requestFocus();
        } else if (v == editPasswordLayout.getEditText() && actionId == EditorInfo.IME_ACTION_DONE) {
            if (validateInput()) {
                startManualAuthentication();
                return true;
            }
        }

        return false;
    }

    private static void showToast(LoginActivity instance, int messageId) {
        Toast.makeText(instance, messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void autoSearchOverdrawPermissionDialogCancel() {
        // The first callback gives up auto-search and proceeds with login; the second re-flags the
        // overlay fragment and shows it at once.
        permissionDialog = PermissionDialogHelper.createAutoSearchPermissionDeniedDialog(this, ()->{
                    askingForPermissions = false;
                    proceedLogin();
                },
                ()-> {
                    needToShowOverdrawPermissionFragment = true;
                    showOverdrawPermissionFragmentIfNecessary();
                } );
        permissionDialog.show();
    }

    @Override
    public void autoSearchOverdrawPermissionDialogOk() {
        // Cleared before leaving for the settings screen; on return, onActivityResult re-checks
        // the permissions.
        askingForPermissions = false;
        startActivityForResult(
                new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), REQUEST_PERMISSION_OVERLAY);
    }

    private static class LoginHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while timer messages are still queued;
         * messages that arrive for a collected activity are dropped.
         */
        private final WeakReference<LoginActivity> weakActivityReference;

        LoginHandler(LoginActivity activity) {
            weakActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LoginActivity instance = weakActivityReference.get();
            if (instance != null) {

                // 1: not on a Telenor network, 2: Norwegian mobile network confirmed
                if (msg.what == 1) {
                    showToast(instance, R.string.authentication_error_telenor_only);
                    showManualLoginContent(instance);
                } else if (msg.what == 2) {
                    // A confirmed network leads straight into the background login request.
                    sendNetworkLoginRequest(instance);
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Runs after a successful login of either kind; its outcome decides between opening the main
     * screen and falling back to the form.
     */
    private void getConfiguration() {
        configurationTask = new ConfigurationTask();
        TaskExecutor.threadPoolExecute(configurationTask);
    }

    private void trackAction(LoginType loginType) {
        switch (loginType) {
            case MANUAL:
                UsageTracking.actionManualLogin();
                break;
            case NETWORK:
                UsageTracking.actionNetworkLogin();
                break;
        }
    }

    /**
     * No-subscription and wrong-password share one message, and any other non-OK status gets the
     * generic text.
     */
    private void showMessageForFailure(LoginResult.Status failure) {
        switch (failure) {
            case ERROR_TELENOR_ONLY:
                setErrorToUsernameField(getString(R.string.login_error_telenor_only));
                break;
            case ERROR_NO_SUBSCRIPTION:
            case ERROR_LOGIN_FAILED:
                setErrorToPasswordField(getString(R.string.login_error_password_mismatch));
                break;
            default:
                setErrorToPasswordField(getString(R.string.login_error_login_failed_generic));
                break;
        }
    }

    /**
     * Marks one field red; hideAuthFailure reverts both fields to blue once the user types.
     */
    private void setErrorToUsernameField(String message) {
        setErrorMessage(message);
        addErrorToLayout(editUsernameLayout);
        usernameIconView.setImageResource(R.drawable.ic_person_red_24dp);
    }

    private void setErrorToPasswordField(String message) {
        setErrorMessage(message);
        addErrorToLayout(editPasswordLayout);
        passwordIconView.setImageResource(R.drawable.ic_lock_red_24dp);
    }

    private void hideAuthFailure() {
        inputErrorView.setVisibility(View.GONE);
        clearError(editUsernameLayout);
        usernameIconView.setImageResource(R.drawable.ic_person_blue_24dp);
        clearError(editPasswordLayout);
        passwordIconView.setImageResource(R.drawable.ic_lock_blue_24dp);
    }

    private void setErrorMessage(String message) {
        inputErrorView.setText(message);
        // Hides the error line when the message is null or empty.
        inputErrorView.setVisibility(!TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
    }

    private void addErrorToLayout(TextInputLayout layout) {
        layout.setHintTextAppearance(R.style.TextInputLayoutError);
        // Tints the field's background drawable red; clearError sets it back to blue.
        DrawableCompat.setTint(layout.getEditText().getBackground(), ContextCompat.getColor(this, R.color.red));
        layout.requestFocus();
    }

    private void clearError(TextInputLayout view) {
        view.setHintTextAppearance(R.style.TextInputLayoutHint);
        DrawableCompat.setTint(view.getEditText().getBackground(), ContextCompat.getColor(this, R.color.blue));
    }

    /**
     * Reads the fields on the UI thread in onPreExecute, so doInBackground does no view access.
     */
    private class LoginManualTask extends AsyncTask<Object, Void, LoginResult> {

        private String username;
        private String password;
        private RequestExecutorException exception;

        @Override
        protected void onPreExecute() {
            username = editUsernameLayout.getEditText().getText().toString();
            password = editPasswordLayout.getEditText().getText().toString();
        }

        @Override
        protected LoginResult doInBackground(Object... params) {
            try {
                // A request failure is stored and null is returned; onPostExecute checks the
                // exception first, so the null result is never read in that case.
                return loginService.login(username, password);
            } catch (RequestExecutorException ex) {
                exception = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            if (exception != null) {
                // Both failure paths dismiss the progress dialog and leave the form visible, while
                // success keeps the dialog showing as configuration loads.
                serviceDialog.dismiss();
                new ErrorHandler(LoginActivity.this).handleError(exception);
            } else if (result.getStatus() != LoginResult.Status.OK) {
                serviceDialog.dismiss();
                showMessageForFailure(result.getStatus());
            } else {
                trackAction(LoginType.MANUAL);
                // Restores the default network before configuration is fetched.
                resetDefaultNetworkIfChanged();
                getConfiguration();
            }
        }
    }

    private class LoginAutoTask extends AsyncTask<Object, Void, LoginResult> {

        private RequestExecutorException exception;

        @Override
        protected LoginResult doInBackground(Object... params) {
            try {
                return loginService.loginUsingNetwork();
            } catch (RequestExecutorException ex) {
                exception = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            // Any failure falls back to the form without an error message, after restoring the
            // network.
            if (exception != null || result.getStatus() != LoginResult.Status.OK) {
                serviceDialog.dismiss();
                resetDefaultNetworkIfChanged();
                showManualLoginContent(LoginActivity.this);
            } else {
                trackAction(LoginType.NETWORK);
                resetDefaultNetworkIfChanged();
                getConfiguration();
            }
        }
    }

    private class ConfigurationTask extends AsyncTask<Object, Void, Void> {

        private RequestExecutorException exception;

        @Override
        protected Void doInBackground(Object... params) {
            try {
                // Only a RequestExecutorException is recorded; doInBackground returns null either
                // way, and onPostExecute reads the field.
                new ConfigurationService(LoginActivity.this).getConfiguration();
            } catch (RequestExecutorException ex) {
                exception = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (exception != null) {
                // On failure the dialog is dismissed, the form is shown and a toast explains that
                // configuration could not be loaded.
                serviceDialog.dismiss();
                forceManualLogin();
                showToast(LoginActivity.this, R.string.authentication_get_configuration_failed);
            } else {
                // Records the update time before opening the main screen; RESULT_OK reaches
                // callers that used the requestCode launch.
                AndroidSettings.getInstance(LoginActivity.this).setConfigurationUpdateTime();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any non-empty edit clears the error styling; emptying a field leaves it in place.
            if (!TextUtils.isEmpty(s.toString())) {
                hideAuthFailure();
            }

            // The button stays enabled only while both fields pass validateInput.
            if (validateInput()) {
                buttonLogin.setEnabled(true);
            } else {
                buttonLogin.setEnabled(false);
            }
        }
    }
}
