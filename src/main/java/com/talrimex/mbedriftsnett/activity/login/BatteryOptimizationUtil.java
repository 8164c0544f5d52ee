/*
 * Decides whether to warn about battery optimization, and shows that warning until the stored flag
 * is cleared. The warning is offered only when the manufacturer and release strings match the
 * constants (ignoring case) and the flag says it was never shown. Showing it sets the flag, then
 * opens a dialog whose positive button launches the activity named by the package and class
 * constants, falling back to an error alert if that activity is missing or blocked.
 */
package com.talrimex.mbedriftsnett.activity.login;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.DialogFactory;

public class BatteryOptimizationUtil {

    private static final String SAMSUNG = "Samsung";
    private static final String OS511 = "5.1.1";
    private static final String SAMSUNG_SMART_MANAGER_PACKAGE = "com.samsung.android.sm";
    private static final String SAMSUNG_SMART_MANAGER_BATTERY_ACTIVITY = "com.samsung.android.sm.ui.battery.BatteryActivity";

    public static boolean shouldShowDialog(Context context) {
        // The build checks run first, and since && stops at the first false, the stored flag is
        // read only on matching devices.
        return isSamsung() && isOsVersion511() && notShownBefore(context);

    }

    private static boolean notShownBefore(Context context) {
        return !BatteryOptimizationStore.getInstance(context).haveShownDialog();
    }

    private static boolean isSamsung() {
        return SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isOsVersion511() {
        return OS511.equalsIgnoreCase(Build.VERSION.RELEASE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void showOptimizationDialog(final Context context) {
        // The flag is stored before the dialog appears, so shouldShowDialog returns false
        // afterwards even if the user never presses a button.
        setShown(context);
        AlertDialog dialog = new AlertDialog.Builder(context, 5).create();
        dialog.setMessage(context.getString(R.string.app_optimiziation_dialog_text));
        dialog.setTitle(context.getString(R.string.app_optimization_dialog_title));

        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(SAMSUNG_SMART_MANAGER_PACKAGE, SAMSUNG_SMART_MANAGER_BATTERY_ACTIVITY));

                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Only a missing or blocked activity leads to the error alert.
                    if (e instanceof ActivityNotFoundException || e instanceof SecurityException) {
                        showBatteryActivityErrorDialog(context);
                    }
                }
            }
        });
        // Back presses and outside taps do not close the dialog, so the user must pick one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void showBatteryActivityErrorDialog(Context context) {
        DialogFactory.showAlertDialog(context, context.getString(R.string.app_optimization_activity_error), null);
    }

    private static void setShown(Context context) {
        BatteryOptimizationStore.getInstance(context).setDialogShown(true);
    }
}
