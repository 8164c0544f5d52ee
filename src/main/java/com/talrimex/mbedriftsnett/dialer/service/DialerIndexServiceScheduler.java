/*
 * Registers a repeating wake-up alarm that broadcasts the index intent to
 * DialerIndexServiceBroadcastReceiver every 12 hours. The private constructor builds the
 * AlarmManager and PendingIntent first, so both exist before the static schedulePeriodical entry
 * point calls the instance method. Each call creates a fresh instance and schedules again.
 */
package com.talrimex.mbedriftsnett.dialer.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class DialerIndexServiceScheduler {

    private PendingIntent periodicalIntent;
    private AlarmManager alarmManager;

    private DialerIndexServiceScheduler(Context context) {
        createAlarmManager(context);
        createPeriodicalSyncPendingIntent(context);
    }

    public static void schedulePeriodical(Context context) {
        new DialerIndexServiceScheduler(context).schedulePeriodical();
    }

    private void createPeriodicalSyncPendingIntent(Context context) {
        // Request code 0 and flags 0 make every call produce a matching PendingIntent, so
        // scheduling again replaces the existing alarm rather than adding a second one.
        periodicalIntent = PendingIntent.getBroadcast(
                context,
                0,
                DialerIndexServiceIntent.create(context),
                0);
    }

    private void createAlarmManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void schedulePeriodical() {
        long xHoursInMillis = hoursToMillis(12);
        // Starting at the current elapsed time makes the first index run fire immediately, with
        // repeats every interval after that.
        long triggerAtMillis = SystemClock.elapsedRealtime();
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                xHoursInMillis,
                periodicalIntent);
    }

    private long hoursToMillis(int hours) {
        // For 12 hours: 12 * 60 * 60 = 43200 in int arithmetic, then * 1000L gives the long
        // 43,200,000 ms.
        return hours * 60 * 60 * 1000L;
    }
}
