package com.tortevio.aquarius.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {

	public static void sendSms(String number, String message) {
		sendSms(number, message, null);
	}

	public static void sendSms(String number, String message, PendingIntent sentIntent) {
		SmsManager sm = SmsManager.getDefault();
		sm.sendTextMessage(number, null, message, sentIntent, null);
	}

	public static boolean isRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	public static boolean canCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
