/*
 * Stand-in for the usage-analytics service the app reports to (not rebuilt here): the tracker it creates
 * only logs the views and actions it is given.
 */
package com.talrimex.mbedriftsnett.analytics.adobe;

import android.content.Context;
import android.util.Log;

import com.talrimex.mbedriftsnett.analytics.UsageTracker;
import com.talrimex.mbedriftsnett.analytics.config.UsageTrackerConfigurator;
import com.talrimex.mbedriftsnett.analytics.data.UsageAction;
import com.talrimex.mbedriftsnett.analytics.data.UsageView;

public class AdobeUsageTrackerConfigurator implements UsageTrackerConfigurator {

    private static final String TAG = "UsageTracking";

    public AdobeUsageTrackerConfigurator(Context context) {
    }

    @Override
    public void configureProd() {
    }

    @Override
    public void configureTest() {
    }

    @Override
    public UsageTracker createTracker() {
        return new UsageTracker() {
            @Override
            public void startTracking() {
            }

            @Override
            public void stopTracking() {
            }

            @Override
            public void trackView(UsageView view) {
                Log.d(TAG, "view " + view);
            }

            @Override
            public void action(UsageAction action) {
                Log.d(TAG, "action " + action);
            }
        };
    }
}
