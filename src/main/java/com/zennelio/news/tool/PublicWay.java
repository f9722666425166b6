/*
 * Shared static state: a list of activities and the picture limit, copied from
 * PublishWXAct.maxCount when the class loads.
 */
package com.zennelio.news.tool;

import android.app.Activity;

import com.zennelio.news.PublishWXAct;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = PublishWXAct.maxCount; //最多可选图片数
}
