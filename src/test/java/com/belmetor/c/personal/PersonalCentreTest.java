/*
 * Drives MenuActivity_new under Robolectric against the stub backend, checking the personal centre
 * for a device session, a phone login, an empty nickname and an avatar that must be dropped once
 * the session changes, then the swipe gesture and the badge cap. Sessions come from the
 * PersonalTestBase helpers, which write the token, groupId and isLogin preferences, so each
 * activity has to be built after the session it should show is stored. Expected badge numbers are
 * fetched straight from AAPI with the same token, and badgesAbove99 starts a second server from a
 * rewritten seed and points api_host at it.
 */
package com.belmetor.c.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belmetor.c.R;
import com.belmetor.c.activity.MenuActivity_new;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.utility.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/**
 * The personal centre, logged out and logged in, with its badges.
 */
public class PersonalCentreTest extends PersonalTestBase {

	/**
	 * Throws a NullPointerException if the id is not in the activity's current layout.
	 */
	static int visibility(MenuActivity_new menu, int id) {
		return menu.findViewById(id).getVisibility();
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass of it.
	 */
	static String text(MenuActivity_new menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutThenLoggedIn() {
		deviceUser();
		MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		// The badges are filled after setup returns, so their text is read only once both are
		// visible.
		waitFor(() -> visibility(menu, R.id.order_num) == View.VISIBLE && visibility(menu, R.id.coupon_num) == View.VISIBLE);
		// The expected text is the backend's own count for the same token turned into a string,
		// for example 3 becomes "3", so the test follows whatever the seed holds.
		assertEquals("" + AAPI.getUnpayCount(token(), channel()).Data.unpayCount, text(menu, R.id.order_num));
		assertEquals("" + AAPI.getCouponCount(token(), channel()).Data.ticketCanUseCount, text(menu, R.id.coupon_num));
		assertEquals(View.VISIBLE, visibility(menu, R.id.login_btn));
		assertEquals(View.GONE, visibility(menu, R.id.setting));
		assertEquals(View.GONE, visibility(menu, R.id.nickName));

		// phoneUser first opens a fresh device session and then logs in, so the stored token
		// changes and only activities built from here on see the login.
		phoneUser("13500000010", "Lee");
		MenuActivity_new in = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		assertEquals(View.GONE, visibility(in, R.id.login_btn));
		assertEquals(View.VISIBLE, visibility(in, R.id.setting));
		assertEquals("Lee", text(in, R.id.nickName));

		// a logged-in user without a nickname reads as "not logged in"
		PreferenceUtil.setPrefString(app(), token() + "userNick", "");
		MenuActivity_new noNick = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		assertEquals(noNick.getString(R.string.user_unlogin_txt), text(noNick, R.id.nickName));

		// back after a logout in the settings, the loaded avatar is gone
		PreferenceUtil.setPrefString(app(), token() + "userAvator", server.baseUrl() + "img/assistant.png");
		// The controller is kept so the same activity can be paused and resumed after the session
		// changes.
		ActivityController<MenuActivity_new> shown = Robolectric.buildActivity(MenuActivity_new.class).setup();
		ImageView avatar = (ImageView) shown.get().findViewById(R.id.avator);
		// Loaded means a drawable is set and it is not the icon_avator placeholder resource.
		waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_avator);
		// The new device session has no userAvator preference under its token, so on resume the
		// view is expected to have no drawable at all.
		deviceUser();
		shown.pause().resume();
		assertNull(avatar.getDrawable());
	}

	/** A swipe to the right closes the personal centre; a short or steep one does not. */
	@Test
	public void swipeRightCloses() {
		deviceUser();
		MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		int width = menu.getResources().getDisplayMetrics().widthPixels;
		// On a 1080 pixel wide screen this moves from 108 to 540 and 400 pixels down, which is too
		// short and too steep; the next call moves from 108 to 972 with no vertical change.
		swipe(menu, width / 10, width / 2, 400);
		assertFalse(menu.isFinishing());
		swipe(menu, width / 10, width * 9 / 10, 0);
		assertTrue(menu.isFinishing());
	}

	/**
	 * Only a down at time 0 and an up at 100 ms are sent, with no move events, so the activity
	 * sees just the two end points; y starts at 300 and ends at 300 plus dy.
	 */
	static void swipe(MenuActivity_new menu, float fromX, float toX, float dy) {
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300 + dy, 0));
	}

	/** Badges show 1 to 99 as they are and anything above as "99+". */
	@Test
	public void badgesAbove99() throws IOException {
		// Reads the same seed the stub server uses from the classpath, so the other seed data
		// stays as it is.
		JSONObject seed = JSON.parseObject(new String(BackendServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8));
		// The orders list is replaced by 120 copies of the first order whose orderStatus is 20,
		// and the coupons list by 99 copies of the first coupon whose status is 2; the asserts
		// below expect "99+" for 120 and "99" for exactly 99.
		seed.put("orders", copies(seed.getJSONArray("orders"), "orderStatus", 20, 120));
		seed.put("coupons", copies(seed.getJSONArray("coupons"), "status", 2, 99));
		BackendServer big = BackendServer.start(0, new ByteArrayInputStream(seed.toJSONString().getBytes(StandardCharsets.UTF_8)));
		try {
			// api_host is set before deviceUser, so the session is also created on the rewritten
			// server.
			PreferenceUtil.setPrefString(app(), "api_host", big.baseUrl());
			deviceUser();
			MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
			waitFor(() -> visibility(menu, R.id.order_num) == View.VISIBLE && visibility(menu, R.id.coupon_num) == View.VISIBLE);
			assertEquals("99+", text(menu, R.id.order_num));
			assertEquals("99", text(menu, R.id.coupon_num));
		} finally {
			// Stopped in finally so the extra server does not outlive a failed assertion.
			big.stop();
		}
	}

	/** count copies of the first entry whose key has the value. */
	static JSONArray copies(JSONArray list, String key, int value, int count) {
		// In each of count rounds the first entry whose key equals value is cloned and added, and
		// the scan stops there; with no match the result is empty, and with a match it holds count
		// clones of that one entry.
		JSONArray out = new JSONArray();
		for (int i = 0; i < count; i++) {
			for (Object o : list) {
				if (((JSONObject) o).getIntValue(key) == value) {
					out.add(((JSONObject) o).clone());
					break;
				}
			}
		}
		return out;
	}
}
