/*
 * Requests external storage permissions from a fragment for a pending command, and runs the
 * command once the result for its request code shows the first entry granted.
 */
package com.talrimex.mbedriftsnett.permissions;

import android.Manifest;
import android.support.v4.app.Fragment;

import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.view.dialer.PermissionCallback;

public class ReadExternalStoragePermissionManager implements PermissionCallback {
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 19;

    private final Fragment fragment;
    private Command command = null;

    public ReadExternalStoragePermissionManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void permissionResult(int requestCode, String[] permissions,
                                 int[] grantResults) {
        // Only the first grant result, for WRITE_EXTERNAL_STORAGE in the request order, decides
        // whether the command runs.
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE && PermissionHelper.firstInArrayGranted(grantResults)) {
            if (this.command != null) {
                try {
                    this.command.execute();
                    // Cleared only after a successful run, so a command that throws stays pending.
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
        // The request goes through the fragment, so the result reaches the fragment's
        // onRequestPermissionsResult, which has to pass it to permissionResult.
        fragment.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
    }
}
