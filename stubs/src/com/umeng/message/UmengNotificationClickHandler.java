/*
 * after_open values that the SDK handles separately, such as go_url and go_activity, all go to
 * launchApp here.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UmengNotificationClickHandler: PushAgent.clickNotification
 * hands it the clicked message; handleMessage sends after_open "go_custom" to
 * dealWithCustomAction (nothing by default) and any other to launchApp (by default opens the
 * app at its launcher activity).
 */
public class UmengNotificationClickHandler {

	public void handleMessage(Context context, UMessage msg) {
		if ("go_custom".equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			launchApp(context, msg);
		}
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
