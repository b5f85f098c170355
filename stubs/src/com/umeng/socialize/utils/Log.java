// Stand-in for the Umeng social SDK's utils.Log: logging, handed to android.util.Log.
package com.umeng.socialize.utils;

/**
 * 日志。
 */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
