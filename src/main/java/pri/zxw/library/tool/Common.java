/*
 * Reads the activity's current screen width in pixels from its resources.
 */
package pri.zxw.library.tool;

import android.app.Activity;

public class Common {

	/** screen width in pixels */
	public static int getAppScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
