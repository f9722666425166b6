/*
 * Clamps the count at zero and saves it. It then broadcasts the count with this package name and,
 * when the package has a launch activity, that activity's class name.
 */
package com.zennelio.news.tool;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标. Keeps the count in the preferences file "badge" (key "count") and sends the
 * common launcher badge broadcast.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		// Negative counts become 0, so -3 is both stored and sent as 0.
		if (count < 0) {
			count = 0;
		}
		context.getSharedPreferences("badge", Context.MODE_PRIVATE).edit()
				.putInt("count", count).apply();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// Without a launch activity, the broadcast goes out without a class name extra.
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}
}
