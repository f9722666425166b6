/*
 * Both methods ignore their arguments.
 */
package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's Xiaomi push channel: no device qualifies, and register does
 * nothing.
 */
public class MiPushRegistar {

	public static boolean checkDevice(Context context) {
		return false;
	}

	public static void register(Context context, String appId, String appKey) {
	}
}
