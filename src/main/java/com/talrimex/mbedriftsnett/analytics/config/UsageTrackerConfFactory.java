/*
 * Builds the usage-tracking configurator from the given context, always as a new
 * AdobeUsageTrackerConfigurator.
 */
package com.talrimex.mbedriftsnett.analytics.config;

import android.content.Context;

import com.talrimex.mbedriftsnett.analytics.adobe.AdobeUsageTrackerConfigurator;

public class UsageTrackerConfFactory {

	public static UsageTrackerConfigurator create(Context context) {
		return new AdobeUsageTrackerConfigurator(context);
	}
}
