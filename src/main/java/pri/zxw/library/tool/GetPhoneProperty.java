/*
 * Wraps the activity's display width and height in pixels in an immutable PhoneProperty value.
 */
package pri.zxw.library.tool;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of the phone in pixels.
 */
public class GetPhoneProperty {

	public static class PhoneProperty {
		private int width;
		private int height;

		public PhoneProperty(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * Reads the metrics at call time; nothing is cached.
	 */
	public PhoneProperty getProperty(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new PhoneProperty(dm.widthPixels, dm.heightPixels);
	}
}
