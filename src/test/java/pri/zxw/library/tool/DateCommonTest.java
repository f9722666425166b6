/*
 * Checks that DateCommon.formatDateBefor turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative
 * text by range, using times a set number of seconds before the current clock, plus a fixed old
 * date, free text and null.
 */
package pri.zxw.library.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateCommonTest {

	/**
	 * Negative seconds give a time in the future.
	 */
	private static String ago(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void relativeTextForEachRange() {
		assertEquals("刚刚", DateCommon.formatDateBefor(ago(5)));
		assertEquals("刚刚", DateCommon.formatDateBefor(ago(-3600))); // in the future
		assertEquals("5分钟前", DateCommon.formatDateBefor(ago(5 * 60 + 10)));
		assertEquals("3小时前", DateCommon.formatDateBefor(ago(3 * 3600 + 60)));
		assertEquals("1天前", DateCommon.formatDateBefor(ago(25 * 3600)));
		assertEquals("2024-05-20", DateCommon.formatDateBefor("2024-05-20 08:00:00"));
		assertEquals("昨天", DateCommon.formatDateBefor("昨天")); // other text as it is
		assertEquals("", DateCommon.formatDateBefor((String) null));
		// A date in another pattern, passed through convertString, must also come out as empty
		// text.
		assertEquals("", DateCommon.formatDateBefor(DateCommon.convertString("2024/05/20", "yyyy-MM-dd HH:mm:ss")));
	}
}
