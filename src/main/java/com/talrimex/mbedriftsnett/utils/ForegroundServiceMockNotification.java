package com.talrimex.mbedriftsnett.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talrimex.mbedriftsnett.R;

/**
 * From Android O a service started with startForegroundService must go to the foreground, and
 * a background service is stopped soon after the app leaves the screen. The auto search service
 * listens for calls all the time, so it shows this quiet notification and stays in the foreground.
 */
public class ForegroundServiceMockNotification {

    private static final int FOREGROUND_NOTIFICATION_ID = 20;

    public static void mock(Service service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        createNotificationChannel(service);

        Notification notification = new NotificationCompat.Builder(service, NotificationIds.NOTIFICATION_CHANNEL_DEFAULT_ID)
                .setSmallIcon(R.drawable.ic_notify_permission_white)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.autosearch_foreground_notification_text))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();

        service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                NotificationIds.NOTIFICATION_CHANNEL_DEFAULT_ID,
                context.getString(R.string.notificaiton_channel_general),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }
}
