/*
 * Builds the app's AlertDialogs and ProgressDialogs from string resources and listeners that the
 * caller passes in. Some methods show the dialog at once. Others return the dialog, or in one case
 * the unshown Builder, for the caller to show or adjust. The call-transfer helpers wrap the
 * general ones with fixed messages, and two of them finish the Activity when OK is pressed.
 */
package com.talrimex.mbedriftsnett.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.talrimex.mbedriftsnett.R;

/**
 * The app's dialogs.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static void showAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        // okListener may be null; the OK button then only dismisses the dialog, since AlertDialog
        // buttons dismiss after any click.
        createAlertDialog(context, message, okListener).show();
    }

    public static Dialog createAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, okListener)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Indeterminate means a spinner with no percentage. The caller must dismiss the dialog,
        // because setCancelable(false) below ignores back and outside touches.
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog createCalendarEventDialog(Context context, DialogInterface.OnClickListener okListener) {
        // Yes runs okListener. No has no listener and only dismisses, as do back and an outside
        // touch.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.conference_calendar_dialog_message)
                .setPositiveButton(R.string.common_yes, okListener)
                .setNegativeButton(R.string.common_no, null)
                .create();
    }

    public static ProgressDialog createTransferProgressDialog(Activity activity) {
        // Title and message come from the Activity's resources, so its current locale applies.
        return createProgressDialog(activity, activity.getString(R.string.call_transfer_title),
                activity.getString(R.string.call_transfer_progress));
    }

    public static void showNotInCallDialogWithFinishOnOk(Activity activity) {
        showDialogWithFinishOnOk(activity, R.string.call_transfer_not_in_call);
    }

    public static void showOutgoingCallDialogWithFinishOnOk(Activity activity) {
        showDialogWithFinishOnOk(activity, R.string.call_transfer_outgoing_call);
    }

    /**
     * The dialog is not cancelable, so the user can leave only through OK, which finishes the
     * Activity that hosts it.
     */
    private static void showDialogWithFinishOnOk(final Activity activity, int messageId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static void showTransferFailedDialog(Activity activity) {
        // With a null listener, OK just closes the dialog and the Activity stays open.
        showAlertDialog(activity, activity.getString(R.string.call_transfer_failed), null);
    }

    public static void showSmsTransferDialog(Activity activity, String message, DialogInterface.OnClickListener cancelListener,
                                             DialogInterface.OnClickListener sendListener) {
        // The dialog is not cancelable, so the user closes it by pressing OK (sendListener) or
        // Cancel (cancelListener).
        new AlertDialog.Builder(activity)
                .setTitle(R.string.call_transfer_sms)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, sendListener)
                .setNegativeButton(R.string.common_cancel, cancelListener)
                .show();
    }

    public static void showNumberSelectDialog(Context context, CharSequence[] numbers, DialogInterface.OnClickListener listener) {
        // The which argument given to listener is the index into numbers; choosing an item closes
        // the list.
        new AlertDialog.Builder(context)
                .setItems(numbers, listener)
                .show();
    }

    public static Dialog createClickToCallDialog(Context context, String number) {
        // number fills the placeholder of the click_to_call_message resource; OK only dismisses.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.click_to_call_title)
                .setMessage(context.getString(R.string.click_to_call_message, number))
                .setPositiveButton(R.string.common_ok, null)
                .create();
    }

    public static AlertDialog.Builder showProvideNumberDialog(Context context, EditText input,
                                                              DialogInterface.OnClickListener okListener) {
        // Returns the Builder unshown, so the caller adds to it or calls show(); input becomes the
        // dialog's content view.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.forwardingmode_provide_number)
                .setView(input)
                .setPositiveButton(R.string.common_ok, okListener)
                .setNegativeButton(R.string.common_cancel, null);
    }

    public static void showRemoveFavoriteDialog(Activity activity, DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener removeListener) {
        // Back or an outside touch reaches cancelListener as BUTTON_NEGATIVE, so cancelling acts
        // like No. cancelListener must therefore be non-null, or cancelling throws.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.favorite_remove_question)
                .setPositiveButton(R.string.common_yes, removeListener)
                .setNegativeButton(R.string.common_no, cancelListener)
                .setOnCancelListener(dialog -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE))
                .show();
    }

    public static void showStatusUpdateFailedDialog(Context context) {
        showAlertDialog(context, context.getString(R.string.statusbar_update_failed_status_text), null);
    }

    public static AlertDialog showOperatorStatusChangeDialog(Context context, String message, String buttonText,
                                                             DialogInterface.OnClickListener okListener,
                                                             DialogInterface.OnClickListener cancelListener) {
        // Returned created but not shown; the caller shows it. It is not cancelable, so only the
        // two buttons close it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, okListener)
                .setNegativeButton(R.string.common_cancel, cancelListener)
                .create();
    }
}
