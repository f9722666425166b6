/*
 * Decodes an image file at a power-of-two sample size, so that a large photo loads as a bitmap no
 * wider or taller than MAX_SIDE.
 */
package pri.zxw.library.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/** longest side allowed after decoding */
	public static final int MAX_SIDE = 1000;

	/**
	 * Decodes the image file, halving its size until neither side exceeds MAX_SIDE.
	 *
	 * @throws IOException when the file cannot be read
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options. It uses up the stream, so a
		// second stream is opened for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// Example: a 3000 x 2000 image tries sample 2 (1500 is still too wide), then 4, which
		// gives 750 x 500.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
