/*
 * Posts a notification saying the caller card could not be shown for lack of permission; tapping
 * it opens MainActivity. A caller marks the permission as denied, asks
 * shouldShowPermissionNotification, then calls showPermissionNotification, which clears the denied
 * flag and records the time. Both values are in-memory fields, so the throttle lasts only as long
 * as this instance.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.main.MainActivity;
import com.talrimex.mbedriftsnett.utils.NotificationIds;

import java.util.concurrent.TimeUnit;

public class PermissionNotificationHandler {

    /**
     * Minimum whole hours between two notifications.
     */
    private static final int NOTIFICATION_REPEAT_RESTRICTION_HOURS = 2;
    private final Context context;
    private final NotificationManager notificationManager;

    private boolean permissionDenied;
    /**
     * Null until the first notification, which lets the first one show at once.
     */
    private Long lastNotificationTime;

    public PermissionNotificationHandler(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
    }

    /**
     * Channels are required on API 26 and above. Creating a channel with an existing id does not
     * add a duplicate.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "NOTIFICATIONS_GENERAL",
                    context.getString(R.string.notificaiton_channel_general),
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Needs a fresh denial after each notification, because showing one clears the flag.
     */
    public boolean shouldShowPermissionNotification(){
        return permissionDenied && (lastNotificationTime == null || oneHourPassed());
    }

    /**
     * toHours truncates, so 1 h 59 min gives 1 and returns false, while 2 h 0 min gives 2 and
     * returns true.
     */
    private boolean oneHourPassed() {
        long timePassedMilis = System.currentTimeMillis() - lastNotificationTime;
        long timePassedInHours = TimeUnit.MILLISECONDS.toHours(timePassedMilis);
        return timePassedInHours >= NOTIFICATION_REPEAT_RESTRICTION_HOURS;
    }

    public void setAutoSearchPermissionDenied(boolean permissionDenied) {
        this.permissionDenied = permissionDenied;
    }

    /**
     * The flag is cleared and the time stored before posting, so a repeated check right away
     * returns false.
     */
    public void showPermissionNotification() {
        setAutoSearchPermissionDenied(false);
        lastNotificationTime = System.currentTimeMillis();

        Notification notification = buildNotification();
        // Repeats setAutoCancel on the built notification, so a tap dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NotificationIds.PERMISSION_NOTIFICATION_ID, notification);
    }

    private Notification buildNotification() {

        String notificationTicketString = context.getString(R.string.permission_notify_ticker_autosearch);
        String titleString = context.getString(R.string.permission_notify_title_unable_to_show_autosearch);
        String messageString = context.getString(R.string.permission_notify_message_press_to_fix);

        NotificationCompat.Builder builder;
        // Versions before API 26 have no channels, so the builder takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "NOTIFICATIONS_GENERAL");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setTicker(notificationTicketString)
                .setContentTitle(titleString)
                .setContentText(messageString)
                .setContentIntent(createMainActivityIntent())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_notify_permission_white)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);


        // BigTextStyle lets the full message show when the notification is expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageString);
        builder.setStyle(bigTextStyle);

        return builder.build();
    }

    private PendingIntent createMainActivityIntent() {
        Intent intent = new Intent(context, MainActivity.class);

        // REORDER_TO_FRONT brings an existing MainActivity instance to the front instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // A fixed request code with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time
        // and updates its extras.
        return PendingIntent.getActivity(context, 15,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
