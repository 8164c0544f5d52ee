/*
 * Static helpers over Android telephony services: sending a text message, split into parts when it
 * is too long, and checking roaming and whether the device reports any phone type.
 */
package com.tortevio.aquarius_telephony.phone;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PhoneUtils {

	public static void sendSms(String to, String message) {
		sendSms(to, message, null);
	}

	public static void sendSms(String to, String message, PendingIntent pendingIntent) {
		SmsManager manager = SmsManager.getDefault();
		ArrayList<String> parts = manager.divideMessage(message);
		if (parts.size() > 1) {
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				// Only the last part carries the caller's sent intent, so it fires once, for the
				// final part. With a null intent, no part reports back.
				sentIntents.add(i == parts.size() - 1 ? pendingIntent : null);
			}
			manager.sendMultipartTextMessage(to, null, parts, sentIntents, null);
		} else {
			manager.sendTextMessage(to, null, message, pendingIntent, null);
		}
	}

	public static boolean isRoaming(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming();
	}

	public static boolean canCall(Context context) {
		// True for any phone type except PHONE_TYPE_NONE, for example GSM or CDMA.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
