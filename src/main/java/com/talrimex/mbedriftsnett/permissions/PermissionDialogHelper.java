/*
 * Builds modal, non-cancelable alert dialogs for denied permissions and leaves it to the caller to
 * show them. Each button runs a Command and swallows any PermissionException it throws, so a
 * failing command has no visible effect. The contacts dialog offers leaving to the home screen or
 * asking again. The auto-search dialog maps its cancel and ask-again buttons to two commands from
 * the caller.
 */
package com.talrimex.mbedriftsnett.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.utils.PermissionException;

public class PermissionDialogHelper {
    @TargetApi(14)
    public static AlertDialog createContactsDialog(final Activity activity) {
        // The default ask-again command requests READ_CONTACTS and WRITE_CONTACTS together under
        // PERMISSION_READ_WRITE_CONTACTS, so the result arrives wherever the activity handles that
        // code.
        return createContactsDialog(activity, new Command() {
            @Override
            public void execute() throws PermissionException {
                ActivityCompat.requestPermissions(activity, new String[]{
                                android.Manifest.permission.READ_CONTACTS,
                                android.Manifest.permission.WRITE_CONTACTS},
                        PermissionHelper.PERMISSION_READ_WRITE_CONTACTS);
            }
        });
    }

    @TargetApi(14)
    public static AlertDialog createContactsDialog(final Activity activity, final Command contactsPermissionCommand) {
        // create builds the dialog without showing it; THEME_DEVICE_DEFAULT_LIGHT needs API 14,
        // which the annotation declares.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setMessage(activity.getString(R.string.contact_permission_error));
        alertDialog.setTitle(activity.getString(R.string.error));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Send the user to the home screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK lets the home activity start in its own task; the current activity is
                // not finished, only covered by the launcher.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ask_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    contactsPermissionCommand.execute();
                } catch (PermissionException ignore) {
                }
            }
        });
        // With back and outside-touch cancel turned off, the user has to pick one of the two
        // buttons.
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    @TargetApi(14)
    public static AlertDialog createAutoSearchPermissionDeniedDialog(Context context, final Command okCommand, final Command tryAgainCommand) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.setTitle(R.string.settings_autosearch);
        alertDialog.setMessage(context.getString(R.string.autosearch_permission_error));
        // The cancel button runs okCommand, not tryAgainCommand; both commands must be non-null
        // for their clicks to work.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    okCommand.execute();
                } catch (PermissionException ignore) {
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ask_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    tryAgainCommand.execute();
                } catch (PermissionException ignore) {
                }
            }
        });
        alertDialog.setCancelable(false);
        return alertDialog;
    }
}
