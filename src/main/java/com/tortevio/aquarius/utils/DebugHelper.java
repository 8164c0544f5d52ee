/*
 * Tells whether the installed app was built debuggable by reading FLAG_DEBUGGABLE from its own
 * package info.
 */
package com.tortevio.aquarius.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DebugHelper {

    public static boolean isDebugMode(Context context) {
        boolean isDebug = false;

        //TODO check using compile flag instead:  BuildConfig.DEBUG

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Looks up this app's own package; if the lookup fails with NameNotFoundException, the
            // result is false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.packageName, PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                // A nonzero result of the mask means the debuggable bit is set.
                isDebug = (0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
            return isDebug;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e) {
            //Something went wrong, just assume we are not debugging
            return false;
        }
    }
}
