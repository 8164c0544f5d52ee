/*
 * Drives the prompts auto search needs on Android M and later: the phone-state and call-log
 * runtime permissions first, then the draw-over-other-apps setting.
 * showAutoSearchDeniedDialogIfNecessary starts the chain, the host activity feeds results into
 * handleAutosokPermissionResult and onRequestOverdrawPermissionResult, and askingForPermissions
 * blocks new prompts while one is pending. Denials are answered with a denied dialog whose
 * commands either retry or end the flow.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.talrimex.mbedriftsnett.activity.AutoSearchOverdrawCallback;
import com.talrimex.mbedriftsnett.activity.AutoSearchOverdrawDialogFragment;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.permissions.PermissionDialogHelper;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.PermissionException;

public class AutoSearchPermissionUtil implements AutoSearchOverdrawCallback {

    private final MainActivity activity;
    /**
     * Both denial flags are snapshots taken in the constructor; only autosokDenied is cleared
     * later, on a grant.
     */
    private boolean autosokDenied;
    private boolean overDrawDenied;
    /**
     * Set while a request or dialog is active so repeated calls do not stack prompts.
     */
    private boolean askingForPermissions;
    private AlertDialog permissionDialog;

    public AutoSearchPermissionUtil(MainActivity activity) {
        this.activity = activity;
        autosokDenied = !canSupportAutosok();
        overDrawDenied = !canDrawOverlays();
    }

    private boolean canSupportAutosok() {
        // Below M these permissions are granted at install, so the check passes without asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (PermissionHelper.havePermission(activity, Manifest.permission.READ_PHONE_STATE) &&
                        PermissionHelper.havePermission(activity, Manifest.permission.READ_CALL_LOG));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    private boolean autoSearchEnabled() {
        return AndroidSettings.getInstance(activity).isAutoSearchEnabled();
    }

    public void showAutoSearchDeniedDialogIfNecessary() {
        // shouldAskPermissions rechecks the live state, while the branch uses the stored flags, so
        // the runtime permissions are asked before the overlay dialog.
        if (shouldAskPermissions() && !askingForPermissions) {
            if (autosokDenied) requestAutosokPermission();
            else if (overDrawDenied) showOverdrawDialogFragment();
        }
    }

    private boolean shouldAskPermissions() {
        return autoSearchEnabled() && (!canSupportAutosok() || !canDrawOverlays());
    }

    private void requestAutosokPermission() {
        askingForPermissions = true;
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG}, PermissionHelper.PERMISSION_AUTOSOK);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void handleAutosokPermissionResult(@NonNull int[] grantResults) {
        if (PermissionHelper.allGranted(grantResults)) {
            autosokDenied = false;
            askingForPermissions = false;

        } else {
            // Any earlier denied dialog is dismissed before the field is replaced, so no shown
            // dialog is left without a reference.
            dismissPermissionDialog();

            // Ends the flow: clearing the flag lets a later showAutoSearchDeniedDialogIfNecessary
            // prompt again.
            final Command clearAskingCommand = new Command() {
                @Override
                public void execute() throws PermissionException {
                    askingForPermissions = false;
                }
            };

            final Command retryRequestCommand = new Command() {
                @Override
                public void execute() throws PermissionException {
                    requestAutosokPermission();
                }
            };

            permissionDialog = PermissionDialogHelper.createAutoSearchPermissionDeniedDialog(
                    activity, clearAskingCommand, retryRequestCommand);
            permissionDialog.show();
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) permissionDialog.dismiss();
    }

    private void showOverdrawDialogFragment() {
        final AutoSearchOverdrawDialogFragment fragment = new AutoSearchOverdrawDialogFragment();
        fragment.setCallback(this);
        fragment.show(activity.getSupportFragmentManager(), "tag");
    }

    @Override
    public void autoSearchOverdrawPermissionDialogCancel() {
        dismissPermissionDialog();

        // Unlike the runtime-permission path, this command leaves askingForPermissions true, so
        // after this choice showAutoSearchDeniedDialogIfNecessary stops prompting for this
        // instance.
        Command setAskingCommand = new Command() {
            @Override
            public void execute() throws PermissionException {
                askingForPermissions = true;
            }
        };

        final Command showOverdrawCommand = new Command() {
            @Override
            public void execute() throws PermissionException {
                showOverdrawDialogFragment();
            }
        };

        permissionDialog = PermissionDialogHelper.createAutoSearchPermissionDeniedDialog(
                activity, setAskingCommand, showOverdrawCommand);
        permissionDialog.show();
    }

    @Override
    public void autoSearchOverdrawPermissionDialogOk() {
        // Set before leaving for system settings so no second prompt opens while the user is
        // there.
        askingForPermissions = true;
        requestPermissionOverlay();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionOverlay() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // Request code 101 arrives at the host activity's onActivityResult.
        activity.startActivityForResult(intent, 101);
    }

    public void onRequestOverdrawPermissionResult() {
        // Checks the live setting rather than overDrawDenied, which is never updated; a still
        // missing permission reopens the denied dialog through the cancel path.
        if (!canDrawOverlays()) {
            autoSearchOverdrawPermissionDialogCancel();

        } else {
            askingForPermissions = false;
        }
    }
}
