/*
 * getInstance ignores its context and always gives the same shared object.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push SDK's UTrack: the message click and dismiss statistics do nothing
 * here.
 */
public class UTrack {

	private static final UTrack INSTANCE = new UTrack();

	public static UTrack getInstance(Context context) {
		return INSTANCE;
	}

	public void trackMsgClick(UMessage msg) {
	}

	public void trackMsgDismissed(UMessage msg) {
	}
}
