/*
 * All arguments are ignored and each call returns at once.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: the page and sign-in statistics calls
 * the app makes do nothing here; no statistics are kept or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String provider, String uid) {
	}
}
