/*
 * Shows an unread count as a notification carrying that number, for launchers that show a
 * notification's number on the app icon, and removes it when the count is zero or less.
 */
package com.garrilin.czbbbstore.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 桌面图标角标: 用带数量的通知显示, 数量为 0 时取消.
 */
public class BadgeUtil {

	/**
	 * A fixed id means each call replaces the previous badge notification instead of adding
	 * another.
	 */
	private static final int BADGE_ID = 0x0BAD;
	private static final String CHANNEL_ID = "badge";

	public static void setBadgeCount(Context context, int count, int iconRes) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Zero or negative counts cancel the notification instead of posting one.
		if (count <= 0) {
			nm.cancel(BADGE_ID);
			return;
		}
		Notification.Builder builder;
		// From Android O notifications need a channel; creating it on every call is allowed and
		// reuses the existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "未读消息",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// setNumber carries the count the launcher can read; the text shows it too, e.g. 3 gives
		// "3条未读消息".
		builder.setSmallIcon(iconRes).setContentTitle("未读消息").setContentText(count + "条未读消息")
				.setNumber(count);
		nm.notify(BADGE_ID, builder.build());
	}
}
