package com.belmetor.c.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * A fresh backend user per test (six seed orders: 20 taxi, 20 food, 30 hotel, 10 flowers,
 * 100 movie, 20 coffee at no charge), stored as the app stores a login.
 */
public abstract class OrderTestBase extends AppTestBase {
	protected final Context ctx = RuntimeEnvironment.getApplication();
	protected GetUser user;

	protected void login() {
		user = AAPI.userDeviceLogin("dev" + System.nanoTime(), channel()).Data;
		PreferenceUtil.setPrefString(ctx, "token", user.token);
		PreferenceUtil.setPrefBoolean(ctx, "isLogin", true);
	}

	@After
	public void unpaid() {
		WXPayEntryActivity.setPaid(false);
	}

	protected static String channel() {
		return "Android_test_1.0";
	}

	protected ArrayList<GetOrder> orders() {
		return AAPI.userGetOrderList(user.token, 1, 20, null, channel()).Data;
	}

	protected GetOrder order(String title) {
		for (GetOrder order : orders()) {
			if (order.title.startsWith(title)) {
				return order;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void offline() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Rows of an XListView, without its header and footer. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** Runs the Ping++ screen the activity started for a result and hands its answer back. */
	protected static void payThrough(Activity from, boolean paid) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		WXPayEntryActivity.setPaid(paid);
		ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup();
		waitFor(() -> pay.get().isFinishing());
		shadowOf(from).receiveResult(started.intent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
	}
}
