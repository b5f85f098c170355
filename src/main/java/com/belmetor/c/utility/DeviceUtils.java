/*
 * Gathers device facts for the app: a persistent device id, SIM and GPS state, the local IPv4
 * address, and a multi-line log text. The device id is computed once and cached in preferences
 * through PreferenceUtil. The network check and the version line in the log delegate to
 * CommonUtils, and every method needs only a Context from the caller.
 */
package com.belmetor.c.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

	/**
	 * 手机唯一Id: ANDROID_ID, or a random id when the device has none; kept in the preference
	 * "deviceId" so it stays the same across runs.
	 */
	public static String getDeviceId(Context context) {
		// The stored value wins, so the id never changes once saved, even if ANDROID_ID later
		// differs.
		String deviceId = PreferenceUtil.getPrefString(context, "deviceId", "");
		if (StringUtility.isNullOrEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtility.isNullOrEmpty(deviceId)) {
				// A random UUID without dashes is 32 hex characters and is used only when
				// ANDROID_ID is null or empty.
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}
			// Saving here is what makes later calls skip the lookup and return this same value.
			PreferenceUtil.setPrefString(context, "deviceId", deviceId);
		}
		return deviceId;
	}

	/**
	 * SIM卡是否可用
	 */
	public static boolean isSIMEnable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isGPSOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开GPS设置页
	 */
	public static void openGPS(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Starting an activity from a non-Activity context such as an Application needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Any failure to open the settings screen is caught and printed, so the caller never sees
		// an exception.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 客户端IP: the first IPv4 address that is not a loopback, else "127.0.0.1".
	 */
	public static String getIp(Context context) {
		try {
			// Interfaces and addresses are scanned in the order the system reports them, and the
			// first non-loopback IPv4 one is returned; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This fallback is returned when no address matches or when listing the interfaces throws.
		return "127.0.0.1";
	}

	/**
	 * 检查网络
	 */
	public static boolean checkNetwork(Context context) {
		return CommonUtils.isNetWorkConnected(context);
	}

	/**
	 * 日志内容: time, device, system, app version, token, type and message, one per line.
	 */
	public static String getLogString(Context context, String token, String type, String message) {
		StringBuilder sb = new StringBuilder();
		// The time uses a fixed pattern with Locale.CHINA, so digits and layout do not change with
		// the device language.
		sb.append("time:").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())).append("\n");
		sb.append("device:").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
		sb.append("system:Android ").append(Build.VERSION.RELEASE).append("\n");
		sb.append("version:").append(CommonUtils.getChannelVersion_new(context)).append("\n");
		sb.append("token:").append(token).append("\n");
		sb.append("type:").append(type).append("\n");
		sb.append("message:").append(message);
		return sb.toString();
	}
}
