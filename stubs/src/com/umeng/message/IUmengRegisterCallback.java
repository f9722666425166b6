/*
 * PushAgent.enable here calls it at once, on the calling thread.
 */
package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback: told the device's registration id
 * when PushAgent.enable registers.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
