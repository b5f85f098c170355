package com.belmetor.c.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Sessions made through the app's own API calls, as the splash screen and the login leave them.
 */
abstract class PersonalTestBase extends AppTestBase {
	static int devices;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String channel() {
		return CommonUtils.getChannelVersion_new(app());
	}

	/** An anonymous device session, stored as SplashActivity stores it. */
	static GetUser deviceUser() {
		GetUser user = AAPI.userDeviceLogin("device" + (++devices), channel()).Data;
		store(user, false);
		return user;
	}

	/** A phone account, stored as the phone login stores it (nickname and phone too). */
	static GetUser phoneUser(String phone, String nick) {
		GetUser device = deviceUser();
		AAPI.User_VerifyCodeSend(phone, channel());
		GetUser user = AAPI.User_Login_Register(device.token, "d", phone, server.lastCode(phone), null, channel()).Data;
		store(user, true);
		if (nick != null) {
			AAPI.User_UserInfoSet(user.token, nick, channel());
			PreferenceUtil.setPrefString(app(), user.token + "userNick", nick);
		}
		PreferenceUtil.setPrefString(app(), user.token + "phoneNum", phone);
		return user;
	}

	static void store(GetUser user, boolean isLogin) {
		PreferenceUtil.setPrefString(app(), "token", user.token);
		PreferenceUtil.setPrefString(app(), "groupId", user.groupId);
		PreferenceUtil.setPrefBoolean(app(), "isLogin", isLogin);
	}

	/** A picture file, as a camera, the album or the cropper would leave it. */
	static File picture(File file) {
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	static String token() {
		return CommonUtils.getToken(app());
	}

	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes the network away; returns it for online(). */
	static NetworkInfo offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return network;
	}

	static void online(NetworkInfo network) {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** Types over the field's text in place, as the keyboard does. */
	static void type(Activity activity, int id, String text) {
		Editable field = ((EditText) activity.findViewById(id)).getText();
		field.replace(0, field.length(), text);
	}

	/** A click that Utils.isFastDoubleClick lets through. */
	static void slowClick(Activity activity, int id) {
		try {
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		activity.findViewById(id).performClick();
	}

	static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getAction();
	}
}
