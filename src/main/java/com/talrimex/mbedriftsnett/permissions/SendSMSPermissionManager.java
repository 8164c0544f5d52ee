/*
 * Requests SEND_SMS from an activity for a command that needs it. The command is kept until the
 * result for request code 5 grants the first permission, and is then run once.
 */
package com.talrimex.mbedriftsnett.permissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.view.dialer.PermissionCallback;

public class SendSMSPermissionManager implements PermissionCallback {

    private static final int REQUEST_PERMISSION_SEND_SMS = 5;
    private final Activity activity;
    /**
     * Replaced by each noPermission call; a denied or unmatched result leaves it stored.
     */
    private Command command = null;

    public SendSMSPermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void permissionResult(int requestCode, String[] permissions,
                                 int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_SEND_SMS && PermissionHelper.firstInArrayGranted(grantResults)) {
            if (this.command != null) {
                try {
                    this.command.execute();
                    // Not reached if execute throws, so the command stays pending in that case.
                    command = null;
                } catch (PermissionException ignore) {
                    // Since we just got permission - this cannot happen.
                }
            }
        }
    }

    @Override
    public void noPermission(Command command) {
        this.command = command;
        // The activity's onRequestPermissionsResult has to forward the result to permissionResult
        // for the command to run.
        ActivityCompat.requestPermissions(activity, new String[]{
                android.Manifest.permission.SEND_SMS}, REQUEST_PERMISSION_SEND_SMS);
    }
}
