/*
 * Looks up resource ids by name at run time through the application's Resources. getIdentifier
 * returns 0 for an unknown name. getLayoutID and getWidgetID then return 0, and getString throws
 * Resources.NotFoundException.
 */
package com.zennelio.news.tool;

import com.zennelio.news.app.AppApplication;

/**
 * 按名称获取资源
 */
public class Res {

	private static int getId(String name, String type) {
		AppApplication app = AppApplication.getInstance();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	public static int getLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getWidgetID(String name) {
		return getId(name, "id");
	}

	public static String getString(String name) {
		return AppApplication.getInstance().getResources().getString(getId(name, "string"));
	}
}
