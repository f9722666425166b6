/*
 * Scales a bitmap to a target size with a matrix.
 */
package pri.zxw.library.tool;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ZoomBitmap {

	/** the bitmap scaled to newWidth x newHeight (at least 1 x 1) */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Example: 200 x 100 scaled to 100 x 100 uses factors 0.5 and 1.0. Targets below 1 are
		// raised to 1, so the factors stay positive.
		matrix.postScale((float) (Math.max(newWidth, 1) / width), (float) (Math.max(newHeight, 1) / height));
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
