/*
 * Converts dp to pixels using the screen density. Adding 0.5 before the cast rounds the result:
 * 3.3dp at density 1.5 gives 4.95 + 0.5, which casts to 5.
 */
package com.zennelio.news.tool;

import android.content.Context;

/**
 * 单位转换
 */
public class UnitsTools {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
