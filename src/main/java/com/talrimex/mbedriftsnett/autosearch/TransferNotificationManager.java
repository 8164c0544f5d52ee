/*
 * Shows a single "transfer" notification while a call is off hook and removes it when the call
 * ends or the manager is stopped. Tapping it opens the transfer screen built by TransferIntent for
 * the caller's number. Every post and cancel uses the same fixed notification id, so a new post
 * replaces the previous one. On Android O and later, a notification channel is created in the
 * constructor, and showNotification builds against that same channel id.
 */
package com.talrimex.mbedriftsnett.autosearch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.NotificationIds;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

class TransferNotificationManager {
	private final Log logger = new Log();

	private NotificationManager notificationManager;
	private Context context;

	@SuppressLint("NewApi")
	public TransferNotificationManager(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		createNotificationChannel();
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		// Below Android O there are no notification channels, and the channel constructor classes
		// do not exist there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		// This id must match the one passed to NotificationCompat.Builder in showNotification, or
		// posts on Android O and later go to an unregistered channel.
		String channelId = "NOTIFICATIONS_TRANSFER";
		String channelName = context.getString(R.string.notificaiton_channel_transfer);
		NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager.createNotificationChannel(channel);
	}

	public void handleCallOffhook(PhoneNumber currentNumber) {
		logger.d("TransferNotifcationManager offhook: " + currentNumber);
		// A null number removes any existing notification instead of posting one.
		if (currentNumber != null) {
			showNotification(currentNumber);
		} else {
			removeNotification();
		}
	}

	@SuppressLint("NewApi")
	private void showNotification(PhoneNumber phoneNumber) {
		Intent intent = TransferIntent.create(phoneNumber);

		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
		// its extras, so a tap always opens the transfer screen for the most recent number.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

		NotificationCompat.Builder builder;

		if (Build.VERSION.SDK_INT >= 26) {
			builder = new NotificationCompat.Builder(context, "NOTIFICATIONS_TRANSFER");
		} else {
			builder = new NotificationCompat.Builder(context);
		}

		builder.setSmallIcon(R.drawable.ic_transfer_white)
				.setLargeIcon(image)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setContentTitle(context.getString(R.string.app_name))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentText(context.getString(R.string.transfer_notification_text));

		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();

		// Assigning here replaces any flags the builder set. FLAG_AUTO_CANCEL dismisses the
		// notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = 0l;

		notificationManager.notify(NotificationIds.TRANSFER_NOTIFICATION_ID, notification);
	}

	public void handleCallEnded() {
		logger.d("TransferNotifcationManager ended");
		removeNotification();
	}

	private void removeNotification() {
		// Cancelling an id that is not currently shown has no effect, so handleCallEnded and stop
		// can both call this unconditionally.
		notificationManager.cancel(NotificationIds.TRANSFER_NOTIFICATION_ID);
	}

	public void stop() {
		logger.d("TransferNotificationManager stopping");
		removeNotification();
	}

}
