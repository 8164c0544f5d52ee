/*
 * Builds the dialog that asks the user to allow drawing over other apps for auto search, and
 * reports the user's answer to an AutoSearchOverdrawCallback set by the host. OK and Cancel each
 * map to one callback method, and cancelling the dialog any other way also reports cancel.
 */
package com.talrimex.mbedriftsnett.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.talrimex.mbedriftsnett.R;

/**
 * Explains the "draw over other apps" permission the auto search overlay needs; OK leads the
 * user on to the system setting, cancel lets the host tell that auto search can't show.
 */
public class AutoSearchOverdrawDialogFragment extends DialogFragment {

    /**
     * The host must set this through setCallback before the dialog can be answered, because every
     * answer path calls it directly.
     */
    private AutoSearchOverdrawCallback callback;

    public void setCallback(AutoSearchOverdrawCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog always uses the device-default light theme, whatever the hosting activity's
        // theme is.
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.settings_autosearch)
                .setMessage(R.string.autosearch_overdraw_permission_message)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.autoSearchOverdrawPermissionDialogOk();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.autoSearchOverdrawPermissionDialogCancel();
                    }
                })
                .create();
    }

    /**
     * Closing the dialog without a button, for example with back or a touch outside, gives the
     * host the same answer as the Cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.autoSearchOverdrawPermissionDialogCancel();
    }
}
