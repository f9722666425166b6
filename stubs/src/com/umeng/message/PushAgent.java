/*
 * The handlers set here are the ones deliver and clickNotification use, with a default handler
 * when none is set. sendSoTimeout, setDebugMode, setNotificationPlaySound and onAppStart ignore
 * their arguments and do nothing, unlike the SDK, where they configure or start the push service.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's PushAgent: keeps the message and notification-click handlers
 * the app sets. Nothing arrives from outside: deliver(UMessage) acts as a push arrival (custom
 * messages go to the handler's dealWithCustomMessage, others are posted as the handler's
 * notification), and clickNotification(UMessage) acts as a tap on that notification.
 */
public class PushAgent {

	/** Notification channel of the posted push notifications. */
	public static final String CHANNEL_ID = "umeng_push";

	private static PushAgent instance;
	private static int nextNotificationId = 1;

	private final Context context;
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context;
	}

	/** One agent per application; a new application (as in each test) gets a new agent. */
	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public static void sendSoTimeout(Context context, int seconds) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		if (callback != null) {
			callback.onRegistered(UmengRegistrar.getRegistrationId(context));
		}
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	/**
	 * A push arrival: a custom message (custom set) goes to dealWithCustomMessage; any other is
	 * built by getNotification and posted through NotificationManager.
	 */
	public void deliver(UMessage msg) {
		UmengMessageHandler handler = messageHandler != null ? messageHandler : new UmengMessageHandler();
		if (msg.custom != null) {
			handler.dealWithCustomMessage(context, msg);
			return;
		}
		Notification notification = handler.getNotification(context, msg);
		if (notification == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(nextNotificationId++, notification);
	}

	/** A tap on the message's notification: goes to the click handler's handleMessage. */
	public void clickNotification(UMessage msg) {
		UmengNotificationClickHandler handler = notificationClickHandler != null ? notificationClickHandler
				: new UmengNotificationClickHandler();
		handler.handleMessage(context, msg);
	}
}
