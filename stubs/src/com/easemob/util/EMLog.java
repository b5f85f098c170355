// Stand-in for the Easemob 2.x chat SDK's EMLog: logging, handed to android.util.Log.
package com.easemob.util;

import android.util.Log;

/**
 * SDK 日志。
 */
public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
