package com.belmetor.c.app;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.belmetor.c.R;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.Res;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Application: keeps the live activities (added in BaseActivity.onCreate, removed in onDestroy)
 * and a key/value store kept in the default SharedPreferences. The API and H5 hosts are read
 * from the same preferences ("api_host", "h5_host"), with the string resources as defaults.
 */
public class WApplication extends Application {
	private static WApplication instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static WApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Res.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HX_Helper.getInstance().onInit(this);
	}

	/**
	 * API地址, ending in "/".
	 */
	public String getApiHost() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("api_host", getString(R.string.api_host));
	}

	/**
	 * H5地址, ending in "/".
	 */
	public String getH5Host() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("h5_host", getString(R.string.h5_host));
	}

	public static void addActivity(Activity activity) {
		instance.activityList.add(activity);
	}

	public static void finishActivity(Activity activity) {
		instance.activityList.remove(activity);
	}

	/**
	 * 存活的Activity数量; 0 means the app is in the background.
	 */
	public static int activitySize() {
		return instance.activityList.size();
	}

	public static void setStorage(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(instance).edit().putString(key, value).commit();
	}

	/**
	 * Returns "" for a key never set.
	 */
	public static String getStorage(String key) {
		return PreferenceManager.getDefaultSharedPreferences(instance).getString(key, "");
	}
}
