/*
 * Posts each local message at once as an Android notification numbered by a counter; a named
 * activity opens on tap, and clearing cancels them all.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the Tencent XG push SDK's manager (outside code that can't be had here): a local
 * notification is handed on to Android's NotificationManager, and opens the message's activity.
 */
public class XGPushManager {
	private static final String CHANNEL_ID = "xg_local";
	private static int nextId = 1;

	public static synchronized long addLocalNotification(Context context, XGLocalMessage msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "XG", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(msg.getTitle()).setContentText(msg.getContent())
				.setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true);
		if (msg.getActivity() != null) {
			Intent intent = new Intent().setClassName(context, msg.getActivity());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		int id = nextId++;
		manager.notify(id, builder.build());
		return id;
	}

	public static void clearLocalNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
