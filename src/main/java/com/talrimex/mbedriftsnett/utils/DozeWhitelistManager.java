package com.talrimex.mbedriftsnett.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Battery optimisation (doze) for the app: whether it applies, whether it is on, and the system screen that
 * turns it off (so auto search is not held back) or lists it again.
 */
public class DozeWhitelistManager {

    private final Activity activity;

    public DozeWhitelistManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isDozeApplicable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean dozeIsActive() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return !powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void createAndFireIntent() {
        Intent intent;
        if (dozeIsActive()) {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + activity.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        activity.startActivity(intent);
    }
}
