// Stand-in for the Hyphenate chat SDK's EMLog: logging, handed to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

/**
 * SDK 日志。
 */
public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
