/*
 * Built empty and filled field by field, unlike the SDK's UMessage, which is built from the pushed
 * JSON.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage: the fields of a push message that the app reads.
 * A message with custom set is a custom message; otherwise it is a notification. after_open
 * "go_custom" sends a click to dealWithCustomAction, any other value to launchApp.
 */
public class UMessage {

	public Map<String, String> extra = new HashMap<String, String>();
	public int builder_id;
	public String title;
	public String text;
	public String ticker;
	public String custom;
	public String after_open = "go_app";

	public UMessage() {
	}
}
