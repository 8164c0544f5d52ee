/*
 * Static helpers over Android telephony: sending an SMS through the default SmsManager, split into
 * parts when the text is too long, and querying TelephonyManager for roaming state and for whether
 * the device reports any phone type.
 */
package com.tortevio.aquarius.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PhoneUtils {

	public static void sendSms(String number, String message) {
		sendSms(number, message, null);
	}

	public static void sendSms(String number, String message, PendingIntent sentIntent) {
		SmsManager sm = SmsManager.getDefault();
		ArrayList<String> parts = sm.divideMessage(message);
		// For multipart messages, only the last part carries sentIntent, so the caller gets at
		// most one sent callback. Delivery intents are always null.
		if (parts.size() > 1) {
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
			}
			sm.sendMultipartTextMessage(number, null, parts, sentIntents, null);
		} else {
			sm.sendTextMessage(number, null, message, sentIntent, null);
		}
	}

	public static boolean isRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	public static boolean canCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE means the device reports no voice radio, so any other value counts as
		// able to call.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
