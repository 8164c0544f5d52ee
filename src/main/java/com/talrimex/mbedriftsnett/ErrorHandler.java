/*
 * Turns a failed server request into feedback for the user. handleError sorts a
 * RequestExecutorException by type. An unauthorized error clears the stored token and shows a
 * dialog that leads to the login screen, and an outdated protocol opens the upgrade screen with
 * the URL carried by the exception. Every other case calls one of two overridable hooks and then
 * shows a long toast whose text depends on the exception or its cause. The static
 * isCommunicationError lets callers test for network-level causes without showing anything.
 */
package com.talrimex.mbedriftsnett;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tortevio.aquarius.upgrade.UpgradeActivity;
import com.tortevio.aquarius.upgrade.UpgradeParams;
import com.tortevio.aquarius_http.exception.InvalidResponseException;
import com.tortevio.aquarius_http.exception.OutdatedProtocolVersionException;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.exception.UnauthorizedException;
import com.tortevio.aquarius_http.exception.UnmarshalException;
import com.talrimex.mbedriftsnett.activity.login.LoginActivity;
import com.talrimex.mbedriftsnett.push.ServiceUnavailableException;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorHandler {

    /**
     * Used for strings, toasts, dialogs and starting activities. The dialog in
     * showUnauthorizedDialog needs a context that can show windows, such as an Activity.
     */
    private Context context;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * The branches are tested in order and the first match wins. A null e reaches the last branch
     * and produces the unknown-error toast after onError.
     */
    public void handleError(RequestExecutorException e) {
        if (e instanceof UnauthorizedException) {
            handleUnauthorized();
        } else if (e instanceof OutdatedProtocolVersionException) {
            // The upgrade screen receives the URL from the exception together with the app name
            // from resources.
            String apkUrl = ((OutdatedProtocolVersionException) e).getUpgradeURL();
            UpgradeParams upgradeParams = new UpgradeParams(apkUrl, context.getString(R.string.app_name));
            context.startActivity(UpgradeActivity.createLaunchIntent(context, upgradeParams));
        } else if (e instanceof ServiceUnavailableException) {
            // The hook runs before the toast is shown, so a subclass can update its own state
            // first.
            onCommunicationError();
            Toast.makeText(context, getServiceErrorMsg(), Toast.LENGTH_LONG).show();
        } else if (e != null) {
            onCommunicationError();
            // The message is chosen from the wrapped cause, not from e itself; see
            // getDisplayMessage.
            Toast.makeText(context, getDisplayMessage(e.getCause()), Toast.LENGTH_LONG).show();
        } else {
            onError();
            Toast.makeText(context, getUnknownErrorMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a cause to a string resource. Invalid or unreadable responses give the server error
     * text, and unknown host and timeout each get their own text. Other IOExceptions give the
     * communication error text, and null or anything else gives the unknown error text.
     */
    private String getDisplayMessage(Throwable cause) {
        if (cause != null) {
            if (cause instanceof InvalidResponseException) {
                return getServerErrorMessage();
            } else if (cause instanceof UnmarshalException) {
                return getServerErrorMessage();
            } else if (cause instanceof UnknownHostException) {
                return getUnknownHostErrorMsg();
            } else if (cause instanceof SocketTimeoutException) {
                return getTimeoutErrorMsg();
            } else if (cause instanceof IOException) {
                return getIoErrorMsg();
            }
        }
        return getUnknownErrorMsg();
    }

    private String getServerErrorMessage() {
        return context.getString(R.string.error_server);
    }

    private String getUnknownHostErrorMsg() {
        return context.getString(R.string.error_unknown_host);
    }

    private String getTimeoutErrorMsg() {
        return context.getString(R.string.error_timeout);
    }

    private String getIoErrorMsg() {
        return context.getString(R.string.communication_error);
    }

    private String getUnknownErrorMsg() {
        return context.getString(R.string.unknown_error);
    }

    private String getServiceErrorMsg() {
        return context.getString(R.string.server_error);
    }

    /**
     * Does nothing when no token is stored, so only a user who was logged in sees the dialog. The
     * token is cleared before the dialog appears.
     */
    public void handleUnauthorized() {
        AndroidSettings settings = AndroidSettings.getInstance(context);
        if (settings.hasToken()) { //existing logged in user
            UserHelper.clearToken(context);
            showUnauthorizedDialog();
        }
    }

    private void showUnauthorizedDialog() {
        // The dialog cannot be cancelled, so the only way out is the OK button, which launches
        // LoginActivity.
        final AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.setMessage(context.getString(R.string.authentication_error_bad_token));
        builder.setTitle(context.getString(R.string.error));
        builder.setButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.launch(context);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Empty hooks for subclasses. onCommunicationError runs for service-unavailable and all other
     * non-null errors that are neither unauthorized nor outdated, and onError runs only when
     * handleError gets null.
     */
    protected void onCommunicationError() {
    }

    protected void onError() {
    }

    /**
     * Returns true only when e has a direct cause that is an IOException, which includes
     * unknown-host and timeout failures. A null e, a missing cause or any other cause type gives
     * false, and causes nested deeper are not examined.
     */
    public static boolean isCommunicationError(RequestExecutorException e) {
        if (e != null && e.getCause() != null) {
            Throwable cause = e.getCause();
            //communication errors
            if (cause instanceof UnknownHostException
                    || cause instanceof SocketTimeoutException
                    || cause instanceof IOException) {
                return true;
            }
        }
        return false;
    }

}
