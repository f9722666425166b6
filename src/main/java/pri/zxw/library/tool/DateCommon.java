/*
 * Parses and formats date text. Its main job is turning a "yyyy-MM-dd HH:mm:ss" timestamp into a
 * relative label such as minutes or hours ago, falling back to the plain date after a week.
 */
package pri.zxw.library.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers.
 */
public class DateCommon {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** the date in str, or null when str is null or does not match the pattern */
	public static Date convertString(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on every call, because one instance is not safe to
			// share between threads.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * How long ago: under a minute (or in the future) "刚刚", under an hour "n分钟前", under a day
	 * "n小时前", under 7 days "n天前", else the date "yyyy-MM-dd". null gives "".
	 */
	public static String formatDateBefor(Date date) {
		if (date == null) {
			return "";
		}
		// Whole seconds since date, truncated. A future date gives a negative count and so "刚刚".
		// Example: 90 seconds gives minutes 1, so "1分钟前"; 26 hours gives "1天前".
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 7) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/** formatDateBefor of a "yyyy-MM-dd HH:mm:ss" text; other text is returned as it is */
	public static String formatDateBefor(String date) {
		Date d = convertString(date, DATE_TIME_PATTERN);
		if (d == null) {
			// Text that cannot be parsed is shown unchanged rather than lost.
			return date == null ? "" : date;
		}
		return formatDateBefor(d);
	}

	/** now as "yyyy-MM-dd HH:mm:ss" */
	public static String getVolleyCurrentDateStr() {
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date());
	}

	/** now as "HH:mm" */
	public static String getCurrentHourStr() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}
}
