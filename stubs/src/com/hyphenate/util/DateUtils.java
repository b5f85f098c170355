// Stand-in for the Hyphenate chat SDK's DateUtils: the time shown above chat messages.
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间工具。
 */
public class DateUtils {

	private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

	/**
	 * 今天的显示 "HH:mm"，今年的显示 "MM-dd HH:mm"，更早的显示 "yyyy-MM-dd HH:mm"。
	 */
	public static String getTimestampString(Date messageDate) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(messageDate);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(messageDate);
	}

	/**
	 * 两个时间相差不到 30 秒时为 true（不用再显示时间）。
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
	}
}
