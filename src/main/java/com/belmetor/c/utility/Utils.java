package com.belmetor.c.utility;

public class Utils {
	private static long lastClickTime;

	/**
	 * 是否快速双击: true when the previous call was less than 800 ms ago.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
