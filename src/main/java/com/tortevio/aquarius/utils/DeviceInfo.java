/*
 * Reports the device model with spaces turned into underscores, e.g. Model X 2 becomes Model_X_2,
 * and the OS release string.
 */
package com.tortevio.aquarius.utils;

public class DeviceInfo
{
	public static String getDeviceName() {
		String model = android.os.Build.MODEL;
		if (model != null)
			model = model.replace(" ", "_");
		
		return model;
	}
	
	public static String getPlatformVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
}
