/*
 * Sets up usage tracking at startup. It builds a configurator for the context and installs that
 * configurator's tracker as the global UsageTracking tracker. It then applies the production
 * configuration.
 */
package com.talrimex.mbedriftsnett.analytics;

import android.content.Context;

import com.talrimex.mbedriftsnett.analytics.config.UsageTrackerConfFactory;
import com.talrimex.mbedriftsnett.analytics.config.UsageTrackerConfigurator;

public class MBUsageTrackingInitializer {

    public static void init(Context context) {
        UsageTrackerConfigurator configurator = UsageTrackerConfFactory.create(context);

        // The tracker is created and installed before configureProd runs on the same configurator.
        configureTracker(configurator);

        startTracking(configurator);
    }

    private static void startTracking(UsageTrackerConfigurator configurator) {
        configurator.configureProd();
    }

    private static void configureTracker(UsageTrackerConfigurator configurator) {
        UsageTracking.setTracker(configurator.createTracker());
    }
}
