/*
 * The id is 32 lowercase hex digits, and the context argument is ignored.
 */
package com.umeng.message;

import java.util.UUID;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's UmengRegistrar: answers a registration id made once per
 * process; nothing is registered anywhere.
 */
public class UmengRegistrar {

	private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");

	public static String getRegistrationId(Context context) {
		return REGISTRATION_ID;
	}
}
