/*
 * Notification channel IDs and notification numbers used across the app. The three int IDs differ,
 * so each kind of notification replaces only its own earlier one.
 */
package com.talrimex.mbedriftsnett.utils;

public class NotificationIds {
    public final static String NOTIFICATION_CHANNEL_DEFAULT_ID = "NOTIFICATIONS_GENERAL";
    public final static String NOTIFICATION_CHANNEL_TRANSFER_ID = "NOTIFICATIONS_TRANSFER";
    public final static int GCM_NOTIFICATION_ID = 10;
    public final static int TRANSFER_NOTIFICATION_ID = 5;
    public final static int PERMISSION_NOTIFICATION_ID = 15;
}
