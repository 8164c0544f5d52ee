/*
 * Turns failed service results into user feedback: handleError picks a branch by the result's
 * runtime type, and every branch except the unauthorized one ends in a long Toast built from a
 * string resource. Unknown results that wrap a CommunicationError are narrowed further by the type
 * of the underlying IOException. Unauthorized results clear the stored token and show a blocking
 * dialog whose OK button launches LoginActivity, so the user must sign in again.
 */
package com.talrimex.mbedriftsnett;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tortevio.aquarius.net.BaseErrorHandler;
import com.tortevio.aquarius.net.CommunicationError;
import com.tortevio.aquarius.net.HttpInvalidStatusCodeException;
import com.tortevio.aquarius.net.UnmarshalException;
import com.talrimex.mbedriftsnett.activity.LoginActivity;
import com.talrimex.mbedriftsnett.service.ServerErrorResult;
import com.talrimex.mbedriftsnett.service.UnauthorizedErrorResult;
import com.talrimex.mbedriftsnett.service.UnknownErrorResult;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.UserHelper;

import java.io.IOException;

public class AndroidErrorHandler extends BaseErrorHandler implements ErrorHandler {
    public AndroidErrorHandler(Context context) {
        super(context);
    }

    /**
     * Branch order matters only if a result type extends another of these classes; anything not
     * matched falls through to the generic unknown-error text.
     */
    @Override
    public void handleError(Object data) {
        if (data instanceof UnauthorizedErrorResult) {
            handleUnauthorized();
        } else if (data instanceof UnknownErrorResult) {
            handleUnknownErrorResult((UnknownErrorResult) data);
        } else if (data instanceof ServerErrorResult) {
            Toast.makeText(context, getServiceErrorMsg(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, getUnknownErrorMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a CommunicationError carries an IOException cause worth classifying; any other wrapped
     * error gets the generic unknown-error text.
     */
    private void handleUnknownErrorResult(UnknownErrorResult data) {
        if (data.getError() instanceof CommunicationError) {
            IOException cause = ((CommunicationError) data.getError()).getCause();
            String message = getDisplayMessage(cause);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, getUnknownErrorMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a error message that can be displayed to end user, based on the specified exception.
     */
    private String getDisplayMessage(IOException cause) {
        // A non-2xx status or an unparsable body means the server answered, so it gets the server
        // text; any other non-null cause, such as a timeout, gets the communication text; a null
        // cause fails both instanceof tests and gets the unknown text.
        return cause instanceof HttpInvalidStatusCodeException || cause instanceof UnmarshalException ?
                getServiceErrorMsg() :
                cause != null ? getIoErrorMsg() : getUnknownErrorMsg();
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

    @Override
    public void handleUnauthorized() {
        // The token is cleared before the dialog is shown, so a second unauthorized result
        // arriving while the dialog is up finds no token and does not stack another dialog.
        if (AndroidSettings.getInstance(context).hasToken()) {
            UserHelper.clearToken(context);
            showUnauthorizedDialog();
        }
        // In case of coming after a logout or already showing a dialog
        // we don't show the dialog
    }

    /**
     * Protected so that subclasses can replace how the re-login prompt is presented.
     */
    protected void showUnauthorizedDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setMessage(context.getString(R.string.authentication_error_bad_token));
        alertDialog.setTitle(context.getString(R.string.error));
        alertDialog.setButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LoginActivity.launch(context);
            }
        });
        // With cancelling disabled, back or an outside tap cannot dismiss the dialog, so OK and
        // its LoginActivity launch is the only way out.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
