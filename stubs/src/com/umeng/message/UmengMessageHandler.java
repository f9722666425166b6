/*
 * The default notification ignores builder_id and extra and takes the application's icon.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UmengMessageHandler: PushAgent.deliver hands it custom
 * messages (dealWithCustomMessage, nothing by default) and asks it for the notification of the
 * others (getNotification, a plain notification with the message's title and text by default).
 */
public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return new NotificationCompat.Builder(context, PushAgent.CHANNEL_ID)
				.setContentTitle(msg.title).setContentText(msg.text)
				.setTicker(msg.ticker)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setAutoCancel(true).build();
	}
}
