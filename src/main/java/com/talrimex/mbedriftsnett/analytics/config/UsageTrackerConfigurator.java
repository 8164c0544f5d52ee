/*
 * Contract for setting up usage tracking for either production or test, and for producing the
 * UsageTracker that records events.
 */
package com.talrimex.mbedriftsnett.analytics.config;

import com.talrimex.mbedriftsnett.analytics.UsageTracker;

public interface UsageTrackerConfigurator {

	void configureProd();

	void configureTest();

	UsageTracker createTracker();
}
