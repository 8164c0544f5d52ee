/*
 * Static checks of runtime permission state and of the grant arrays delivered with permission
 * results, plus the request codes used for auto-search and contacts requests.
 */
package com.talrimex.mbedriftsnett.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    public static final int PERMISSION_AUTOSOK = 12;
    public static final int PERMISSION_READ_WRITE_CONTACTS = 16;

    public static boolean noPermission(Context context, String permission) {
        return !havePermission(context, permission);
    }

    public static boolean havePermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean firstInArrayGranted(@NonNull int[] grantResults) {
        // An empty array, as delivered when a request is interrupted, counts as not granted.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allGranted(@NonNull int[] grantResults) {
        // An empty array returns true, unlike firstInArrayGranted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean haveSufficientPermissionsForAutoSearch(Context context) {
        // From API 23, auto-search needs overlay drawing plus READ_PHONE_STATE and READ_CALL_LOG;
        // any one missing gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return  Settings.canDrawOverlays(context) &&
                    havePermission(context, android.Manifest.permission.READ_PHONE_STATE) &&
                    havePermission(context, android.Manifest.permission.READ_CALL_LOG);
        } else {
            // Runtime permissions only exist from API 23
            return true;
        }
    }
}
