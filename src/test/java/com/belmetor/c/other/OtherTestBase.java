package com.belmetor.c.other;

import android.app.Activity;
import android.widget.TextView;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A device session stored as the splash screen stores it, and small helpers for the screens.
 */
abstract class OtherTestBase extends AppTestBase {
	static int devices;

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String channel() {
		return CommonUtils.getChannelVersion_new(app());
	}

	static GetUser deviceUser() {
		GetUser user = AAPI.userDeviceLogin("other" + (++devices), channel()).Data;
		PreferenceUtil.setPrefString(app(), "token", user.token);
		PreferenceUtil.setPrefString(app(), "groupId", user.groupId);
		return user;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits long enough for the next click to pass Utils.isFastDoubleClick. */
	static void pause() {
		try {
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
