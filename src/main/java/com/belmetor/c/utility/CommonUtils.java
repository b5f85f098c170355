package com.belmetor.c.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belmetor.c.BuildConfig;
import com.belmetor.c.R;

public class CommonUtils {

	/**
	 * 用户TOKEN (preference "token"); "" before the first device login.
	 */
	public static String getToken(Context context) {
		return PreferenceUtil.getPrefString(context, "token", "");
	}

	/**
	 * 商户版本: channel and version name, e.g. "Android_YINGYONGBAO_2.5.1".
	 */
	public static String getChannelVersion_new(Context context) {
		return BuildConfig.FLAVOR + "_" + getAppVersionName(context);
	}

	/**
	 * Stripe publishable key (string resource stripe_key).
	 */
	public static String getStripeKey(Context context) {
		return context.getString(R.string.stripe_key);
	}

	/**
	 * 检测Sdcard是否存在
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 版本名; "" when the package cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
