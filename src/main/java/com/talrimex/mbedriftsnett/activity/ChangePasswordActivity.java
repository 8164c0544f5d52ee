/*
 * Reads a new password, validates it, sends it through PasswordService once the SEND_SMS
 * permission is held, and returns it to the caller. The send button and the keyboard's done action
 * both lead to sendPassword. A missing permission hands the pending send to
 * SendSMSPermissionManager, and permission results are forwarded to that manager.
 */
package com.talrimex.mbedriftsnett.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.login.PasswordService;
import com.talrimex.mbedriftsnett.utils.PermissionException;

/**
 * Sets a new password ("forgot password"): the password typed here is sent by SMS through {@link PasswordService},
 * asking for the SMS permission first when it is missing, and handed back to the login form as
 * EXTRA_NEW_PASSWORD.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Key under which onPasswordSent returns the password in the result intent.
     */
    private static final String EXTRA_NEW_PASSWORD = "EXTRA_NEW_PASSWORD";

    private final PasswordService passwordService = new PasswordService();
    private SendSMSPermissionManager smsPermissionManager;
    private TextInputLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        UsageTracking.onChangePassActivity();
        smsPermissionManager = new SendSMSPermissionManager(this);

        passwordLayout = (TextInputLayout) findViewById(R.id.change_password_layout);
        passwordLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done action is consumed. Other editor actions return false so their
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendPassword();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.change_password_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPassword();
            }
        });
    }

    private void sendPassword() {
        // The password is read once and captured by the command, so any later run of the command
        // sends the value read here.
        final String password = passwordLayout.getEditText().getText().toString();
        // An invalid password shows the error and sends nothing. A valid one clears any earlier
        // error.
        if (!passwordService.isValid(password)) {
            passwordLayout.setError(getString(R.string.change_password_error));
            return;
        }
        passwordLayout.setError(null);
        Command sendCommand = new Command() {
            @Override
            public void execute() throws PermissionException {
                // The permission check sits inside the command, so every run of it checks again
                // before sending.
                if (PermissionHelper.noPermission(ChangePasswordActivity.this, Manifest.permission.SEND_SMS)) {
                    throw new PermissionException();
                }
                passwordService.sendSetPasswordRequest(password);
                onPasswordSent(password);
            }
        };
        try {
            sendCommand.execute();
        } catch (PermissionException e) {
            smsPermissionManager.noPermission(sendCommand);
        }
    }

    private void onPasswordSent(String password) {
        UsageTracking.actionChangedPassword();
        // Only a successful send sets RESULT_OK and finishes. Leaving any other way gives the
        // caller the default canceled result.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_NEW_PASSWORD, password));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        smsPermissionManager.permissionResult(requestCode, permissions, grantResults);
    }
}
