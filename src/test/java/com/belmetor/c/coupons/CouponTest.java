/*
 * Drives the coupon screens through Robolectric after the login() of OrderTestBase: each test
 * builds an activity, waits for its asynchronous load, then checks the views, toasts and started
 * intents. background and text read a row's fill colour and texts. exchange only enters and
 * submits a code, so its callers wait for the result themselves. Setting the stored isLogin flag
 * to false after a screen is built tests the logged-out path without ending the session.
 */
package com.belmetor.c.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.activity.CouponExchangeActivity;
import com.belmetor.c.activity.MyCouponDetailActivity;
import com.belmetor.c.activity.MyCouponListActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.orders.OrderTestBase;
import com.belmetor.c.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Coupon list and its tap rules, exchange a code, coupon detail and "use".
 */
public class CouponTest extends OrderTestBase {

	/**
	 * getColor gives a ColorStateList, and its default colour is the fill shown in the plain
	 * state.
	 */
	private static int background(View row) {
		return ((GradientDrawable) row.findViewById(R.id.coupon_up_rl).getBackground()).getColor().getDefaultColor();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The rows with their validity and colours, each its own; a tap opens a usable coupon and explains the others. */
	@Test
	public void couponListAndItsTapRules() {
		login();
		MyCouponListActivity activity = Robolectric.buildActivity(MyCouponListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.couponList);
		// The list fills asynchronously, so positions are used only once all five rows have
		// arrived.
		waitFor(() -> rows(list) == 5);

		View usable = list.getAdapter().getView(1, null, list);
		assertEquals("专车立减券", text(usable, R.id.coupon_title));
		assertEquals("2026.01.01 - 2027.12.31", text(usable, R.id.coupon_date));
		assertEquals("可使用", text(usable, R.id.coupon_status));
		assertEquals(Color.parseColor("#ff7043"), background(usable));
		View used = list.getAdapter().getView(4, null, list);
		assertEquals(activity.getResources().getColor(R.color.order_payed_color), background(used));
		// Checked again after the used row is built: if rows shared one drawable and recoloured
		// it, this row would now show the used colour.
		assertEquals(Color.parseColor("#ff7043"), background(usable));

		list.performItemClick(null, 1, 0);
		// Taking the intent off the queue here means the null check at the end sees only what the
		// logged-out tap started.
		assertEquals("专车立减券", ((GetCoupon) shadowOf(activity).getNextStartedActivity().getSerializableExtra("coupon")).name);
		list.performItemClick(null, 3, 0);
		// status 1: its period has not begun
		assertEquals("该优惠券尚未生效", toast());
		list.performItemClick(null, 4, 0);
		assertEquals(activity.getString(R.string.coupon_un_useable), toast());
		list.performItemClick(null, 5, 0);
		assertEquals(activity.getString(R.string.coupon_expired_useable), toast());

		// The list is already loaded, so only the tap handler sees the changed flag.
		PreferenceUtil.setPrefBoolean(ctx, "isLogin", false);
		list.performItemClick(null, 1, 0);
		assertEquals(activity.getString(R.string.coupon_unlogin_cannot_use_txt), toast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private CouponExchangeActivity exchange(String code) {
		CouponExchangeActivity activity = Robolectric.buildActivity(CouponExchangeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_exchange_code)).setText(code);
		activity.findViewById(R.id.btn_exchange).performClick();
		return activity;
	}

	/** A good code adds its coupon and closes, and the list shows it on return, also with a load-more pulled meanwhile; a used or unknown one shows the server's message inline. */
	@Test
	public void exchangeACode() {
		login();
		ActivityController<MyCouponListActivity> coupons = Robolectric.buildActivity(MyCouponListActivity.class).setup();
		ListView list = (ListView) coupons.get().findViewById(R.id.couponList);
		waitFor(() -> rows(list) == 5);
		// Pausing and stopping mirrors the list going into the background while the exchange
		// screen is on top.
		coupons.pause().stop();
		CouponExchangeActivity good = exchange("GET2026");
		// The exchange screen finishes only after the server accepts the code.
		waitFor(good::isFinishing);
		assertEquals("新人专车券", AAPI.getCouponList(user.token, null, 1, 20, channel()).Data.get(0).name);
		// Coming back to the list and then loading more must add the new coupon once, which gives
		// six rows.
		coupons.restart().start().resume();
		coupons.get().onLoadMore();
		waitFor(() -> rows(list) == 6);

		// The same code a second time is now refused, so the screen stays open and shows the
		// reason in its tip.
		CouponExchangeActivity used = exchange("GET2026");
		TextView tip = (TextView) used.findViewById(R.id.error_tip);
		waitFor(() -> "兑换码已被使用".equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertFalse(used.isFinishing());

		CouponExchangeActivity unknown = exchange("NOPE");
		// The tip is found through the decor view, which holds the whole window.
		waitFor(() -> "兑换码不存在".equals(text(unknown.getWindow().getDecorView(), R.id.error_tip)));
	}

	/** The detail shows the coupon; "use" takes it into the chat, but only when logged in. */
	@Test
	public void couponDetailAndUse() {
		login();
		// The first coupon from the server is the usable one that the list test also shows.
		GetCoupon coupon = AAPI.getCouponList(user.token, null, 1, 20, channel()).Data.get(0);
		Intent intent = new Intent(ctx, MyCouponDetailActivity.class).putExtra("coupon", coupon);
		MyCouponDetailActivity detail = Robolectric.buildActivity(MyCouponDetailActivity.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		assertEquals("专车立减券", text(root, R.id.coupon_title));
		assertEquals("满50元可用", text(root, R.id.coupon_desc));
		assertEquals("¥10", text(root, R.id.coupon_amount));
		assertEquals("2026.01.01 - 2027.12.31", text(root, R.id.coupon_date));
		assertEquals(Color.parseColor("#ff7043"), background(root));

		detail.findViewById(R.id.coupon_use).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(coupon.ticketId, ((GetCoupon) chat.getSerializableExtra("coupon")).ticketId);
		// Using the coupon hands it to the chat in the intent's extra and closes the detail.
		assertTrue(detail.isFinishing());

		PreferenceUtil.setPrefBoolean(ctx, "isLogin", false);
		// The same intent is used, so only the logged-out flag differs from the first detail.
		MyCouponDetailActivity loggedOut = Robolectric.buildActivity(MyCouponDetailActivity.class, intent).setup().get();
		loggedOut.findViewById(R.id.coupon_use).performClick();
		assertEquals(loggedOut.getString(R.string.coupon_unlogin_cannot_use_txt), toast());
		assertFalse(loggedOut.isFinishing());
	}
}
