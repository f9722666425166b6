/*
 * Measures and empties the app's cache directories. getFolderSize sums sizes recursively and
 * getFormatSize turns the total into text. Cleaning deletes everything inside each directory but
 * keeps the directories themselves.
 */
package pri.zxw.library.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and cleaning of the application's cache.
 */
public class DataCleanManager {

	/** size of the internal and external cache dirs, as "0K", "12.5KB", "1.2MB", "1.0GB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** empties the internal and external cache dirs and the given dirs */
	public static void cleanApplicationData(Context context, String... dirs) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
		if (dirs != null) {
			for (String dir : dirs) {
				if (dir != null) {
					deleteContents(new File(dir));
				}
			}
		}
	}

	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		// A plain file counts its length. A null or missing file counts 0, and a directory whose
		// listing fails adds nothing.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	public static String getFormatSize(double size) {
		double kb = size / 1024;
		// Anything under 1024 bytes gives "0K". Example: 1536 bytes is 1.5 KB, so "1.5KB"; 5242880
		// bytes is 5120 KB, one step up to 5.0, so "5.0MB". TB is the last unit, so larger sizes
		// stay in TB.
		if (kb < 1) {
			return "0K";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = kb;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value = value / 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteContents(child);
				// Contents are deleted first because File.delete fails on a non-empty directory.
				// The directory passed in is itself kept.
				child.delete();
			}
		}
	}
}
