package com.belmetor.c.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.BaiduMapActivity;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.activity.LogoutDialogActivity;
import com.belmetor.c.activity.MenuActivity_new;
import com.belmetor.c.activity.MyCouponDetailActivity;
import com.belmetor.c.activity.MyOrderDetailActivity;
import com.belmetor.c.activity.OrderPayActivity;
import com.belmetor.c.activity.ShareToActivity;
import com.belmetor.c.activity.WebViewActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetCollect;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.common.Template;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.hx.HX_Setting;
import com.belmetor.c.photo.Bimp;
import com.belmetor.c.photo.ImageItem;
import com.belmetor.c.photo.ImagePagerActivity;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the chat screen does, each through the screen as a user drives it.
 */
public class ChatScreenTest extends ChatTestBase {

	private Intent nextStarted(Activity activity, Class<?> cls) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Text: the welcome card comes first; typed text goes out (blank text does not); a reply shows. */
	@Test
	public void sendsTextAndShowsReply() {
		assertNotNull(row(0).findViewById(R.id.welcome_title));
		int count = adapter().getCount();
		type("  ");
		assertEquals(count, adapter().getCount());
		type("你好");
		assertEquals(EMMessage.Direct.SEND, last().direct());
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		sendLast();
		assertTrue(cloudHas("你好"));

		post("txt", "请问去哪里？", null);
		TextView text = (TextView) row(adapter().getCount() - 1).findViewById(R.id.tv_chatcontent);
		assertEquals("请问去哪里？", text.getText().toString());
	}

	/** From the chat: a place picked on the map is sent; tapping it shows it on the map. */
	@Test
	public void sendsAndShowsPlace() {
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_location).performClick();
		Intent pick = nextStarted(chat, BaiduMapActivity.class);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("latitude", 31.23)
				.putExtra("longitude", 121.47).putExtra("address", "人民广场"));
		sendLast();
		assertTrue(cloudHas("人民广场"));
		row(adapter().getCount() - 1).findViewById(R.id.tv_chatcontent).performClick();
		assertEquals(31.23, nextStarted(chat, BaiduMapActivity.class).getDoubleExtra("latitude", 0), 0);

		chat.findViewById(R.id.chat_menu).performClick();
		nextStarted(chat, MenuActivity_new.class);
	}

	/** Nine pictures picked in the album all go out in order, on screen or not; a GIF from the panel is sent as its row. */
	@Test
	public void sendsPictureAndGif() throws Exception {
		for (int i = 0; i < 9; i++) {
			File file = new File(app.getCacheDir(), "picture" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ImageItem item = new ImageItem();
			item.imagePath = file.getPath();
			Bimp.tempSelectBitmap.add(item);
		}
		app.sendBroadcast(new Intent("picture_selecte"));
		waitFor(() -> server.chat().messages(user.groupId).size() == 9);
		assertTrue(Bimp.tempSelectBitmap.isEmpty());
		for (int i = 0; i < 9; i++) {
			Map<String, Object> sent = server.chat().messages(user.groupId).get(i);
			assertEquals("img", sent.get("type"));
			assertEquals(adapter().getItem(adapter().getCount() - 9 + i).getMsgId(), sent.get("msgId"));
		}

		chat.findViewById(R.id.btn_gif).performClick();
		((ViewGroup) chat.findViewById(R.id.gif_panel)).getChildAt(0).performClick();
		View gifRow = row(adapter().getCount() - 1);
		assertNotNull(((ImageView) gifRow.findViewById(R.id.gifView)).getDrawable());
		EMMessage gif = last();
		waitFor(() -> gif.status() == EMMessage.Status.SUCCESS);
		assertEquals(Template.TEMPLATE_GIF.getValue(), StringUtility.getTemplateId(gif.getStringAttribute("template", "")));
	}

	/** The quick-question button asks with the current position; a tapped question is sent. */
	@Test
	public void answersQuickQuestion() {
		Location beijing = new Location(LocationManager.NETWORK_PROVIDER);
		beijing.setLongitude(116.40);
		beijing.setLatitude(39.90);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, beijing);
		int count = adapter().getCount();
		chat.findViewById(R.id.btn_poke).performClick();
		waitFor(() -> adapter().getCount() > count);
		View card = row(adapter().getCount() - 1);
		// child 0 is the divider before the first question
		((ViewGroup) card.findViewById(R.id.poke_list)).getChildAt(1).performClick();
		assertEquals("帮我叫车去首都机场", ((EMTextMessageBody) sendLast().getBody()).getMessage());

		card.findViewById(R.id.poke_other).performClick();
		assertTrue(chat.findViewById(R.id.et_sendmessage).isFocused());
	}

	/** The pay-order card: "pay now" opens the payment, the card its order; the order's paid command turns its button off. */
	@Test
	public void payOrderCardFollowsPayment() {
		post("txt", "待支付订单", "{\"templetId\":5,\"Content\":{\"OrderId\":\"77\",\"Title\":\"专车\",\"Amount\":\"30\"}}");
		int position = adapter().getCount() - 1;
		row(position).findViewById(R.id.temp_get_it).performClick();
		assertEquals("77", nextStarted(chat, OrderPayActivity.class).getStringExtra("orderId"));
		row(position).findViewById(R.id.pay_order_template).performClick();
		assertEquals("77", nextStarted(chat, MyOrderDetailActivity.class).getStringExtra("orderId"));
		Map<String, Object> paid = new HashMap<String, Object>();
		paid.put("operateOrderId", "77");
		paid.put("operateType", 30);
		server.chat().postMessage(user.groupId, "kefu", "cmd", "order_status", paid);
		// the row on screen is redrawn
		waitFor(() -> !list().getChildAt(list().getChildCount() - 1).findViewById(R.id.temp_get_it).isEnabled());
	}

	/** History: after the chat logs in again its messages come back from the chat cloud, and new ones still show. */
	@Test
	public void reloadsHistoryAfterNewLogin() {
		type("还在吗");
		sendLast();
		EMClient.getInstance().logout(true);
		HX_Helper.HXLogin(null, null);
		waitFor(() -> EMClient.getInstance().isConnected() && "还在吗".equals(((EMTextMessageBody) last().getBody()).getMessage()));
		post("txt", "在的", null);
	}

	/** An article card pushed by the assistant opens its page. */
	@Test
	public void opensArticleCard() {
		String url = server.baseUrl() + "h5/article/1";
		post("txt", "冬季出行小贴士", "{\"templetId\":6,\"Content\":{\"msgs\":[{\"title\":\"冬季出行小贴士\",\"imgUrl\":\"\",\"linkUrl\":\""
				+ url + "\"}]}}");
		ViewGroup articles = (ViewGroup) row(adapter().getCount() - 1).findViewById(R.id.article_template);
		articles.getChildAt(0).performClick();
		Intent next = nextStarted(chat, WebViewActivity.class);
		assertEquals(url, next.getStringExtra("url"));
	}

	/** A shop link becomes a preview card that opens the link; another link stays text. */
	@Test
	public void previewsShopLink() {
		// shop pages come from the stand-in as a proxy; jsoup fetches through HttpURLConnection as on Android
		URI base = URI.create(server.baseUrl());
		System.setProperty("jsoup.useHttpClient", "false");
		System.setProperty("http.proxyHost", base.getHost());
		System.setProperty("http.proxyPort", String.valueOf(base.getPort()));
		try {
			type("http://item.jd.com/100.html");
			EMMessage link = last();
			waitFor(() -> StringUtility.getTemplateId(link.getStringAttribute("template", "")) == Template.TEMPLATE_URL.getValue());
			View card = row(adapter().getCount() - 1);
			assertEquals("降噪蓝牙耳机 无线入耳式", ((TextView) card.findViewById(R.id.url_title)).getText().toString());
			card.findViewById(R.id.url_up).performClick();
			assertEquals("http://item.jd.com/100.html", shadowOf(chat).getNextStartedActivity().getDataString());

			type("http://www.example.com/a.html");
			assertEquals("", last().getStringAttribute("template", ""));
		} finally {
			System.clearProperty("jsoup.useHttpClient");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Long-presses the view of a row, picks the menu item and hands the menu's answer to the chat. */
	private ContextMenu choose(int position, int viewId, int itemId) {
		row(position).findViewById(viewId).performLongClick();
		Intent menuIntent = nextStarted(chat, ContextMenu.class);
		ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, menuIntent).setup().get();
		if (menu.findViewById(itemId).getVisibility() == View.VISIBLE) {
			menu.findViewById(itemId).performClick();
			shadowOf(chat).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		}
		return menu;
	}

	/** A coupon used from its detail screen, with the chat scrolled up, goes out and shows whole at the end; its menu only deletes it. */
	@Test
	public void usesCouponInChat() throws Exception {
		for (int i = 0; i < 8; i++) {
			post("txt", "消息" + i, null);
		}
		// the user scrolls up by touch
		Method touchMode = ViewRootImpl.class.getDeclaredMethod("ensureTouchModeLocally", boolean.class);
		touchMode.setAccessible(true);
		touchMode.invoke(list().getViewRootImpl(), true);
		list().setSelection(0);
		waitFor(() -> list().getFirstVisiblePosition() == 0);
		GetCoupon coupon = AAPI.getCouponList(user.token, null, 1, 20, "test").Data.get(0);
		Intent detail = new Intent(app, MyCouponDetailActivity.class).putExtra("coupon", coupon);
		Activity couponScreen = Robolectric.buildActivity(MyCouponDetailActivity.class, detail).setup().get();
		PreferenceUtil.setPrefBoolean(app, "isLogin", true);
		couponScreen.findViewById(R.id.coupon_use).performClick();
		// the chat (singleTask) gets the coupon as a new intent
		controller.pause().newIntent(shadowOf(couponScreen).getNextStartedActivity()).resume();
		EMMessage sent = last();
		waitFor(() -> sent.status() == EMMessage.Status.SUCCESS && cloudHas(coupon.name));
		int position = adapter().getCount() - 1;
		waitFor(() -> list().getLastVisiblePosition() == position);
		View amount = list().getChildAt(list().getChildCount() - 1).findViewById(R.id.coupon_amount);
		android.graphics.Rect shown = new android.graphics.Rect();
		assertTrue(amount.getGlobalVisibleRect(shown));
		assertEquals(amount.getWidth(), shown.width());
		assertEquals(coupon.name, ((TextView) row(position).findViewById(R.id.coupon_title)).getText().toString());

		ContextMenu menu = choose(position, R.id.message_item, R.id.menu_collect);
		assertEquals(View.GONE, menu.findViewById(R.id.menu_share).getVisibility());
		choose(position, R.id.message_item, R.id.menu_delete);
		assertEquals(position, adapter().getCount());
		waitFor(() -> AAPI.userChatMessages(user.token, 0, 20, "test").Data.size() == 8);
	}

	/** A long-pressed message is collected, shared and deleted. */
	@Test
	public void collectsSharesAndDeletesMessage() {
		type("附近有什么好吃的？");
		EMMessage message = sendLast();
		int position = adapter().getCount() - 1;
		choose(position, R.id.tv_chatcontent, R.id.menu_collect);
		waitFor(() -> message.getIntAttribute(HX_Setting.CHAT_COLLECTED_COUNT, 0) == 1);
		ArrayList<GetCollect> collections = AAPI.getCollectList(user.token, 1, 20, "test").Data;
		assertEquals("附近有什么好吃的？", collections.get(0).mergeMsg.get(0).msgContent);

		choose(position, R.id.tv_chatcontent, R.id.menu_share);
		Intent share = nextStarted(chat, ShareToActivity.class);
		assertEquals(message.getMsgId(), share.getStringArrayListExtra("msgIds").get(0));

		choose(position, R.id.tv_chatcontent, R.id.menu_delete);
		assertEquals(position, adapter().getCount());
		waitFor(() -> AAPI.userChatMessages(user.token, 0, 20, "test").Data.isEmpty());
	}

	/** The local welcome words are deleted from the list like any message. */
	@Test
	public void deletesWelcomeWords() {
		PreferenceUtil.setPrefString(app, "firstWord", "您好");
		controller.newIntent(new Intent("action_login_status"));
		assertEquals("您好", ((TextView) row(1).findViewById(R.id.tv_chatcontent)).getText().toString());
		choose(1, R.id.tv_chatcontent, R.id.menu_delete);
		assertEquals(1, adapter().getCount());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** "Order again" on a finished order sends its re-order request into the chat. */
	@Test
	public void ordersAgain() {
		String orderId = null;
		for (GetOrder order : AAPI.userGetOrderList(user.token, 1, 20, null, "test").Data) {
			if (order.title.startsWith("酒店")) {
				orderId = order.orderId;
			}
		}
		Activity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent(app, MyOrderDetailActivity.class).putExtra("orderId", orderId)).setup().get();
		View reOrder = detail.findViewById(R.id.btn_reOrder);
		waitFor(() -> reOrder.getVisibility() == View.VISIBLE);
		reOrder.performClick();
		chat = follow(detail, ChatActivity.class);
		sendLast();
		assertTrue(cloudHas("我想再订一次：外滩江景房 1晚"));
	}

	/** A received picture shows as a thumbnail that opens the full-screen pager; it can be saved. */
	@Test
	public void viewsPictureFullScreen() {
		String url = server.baseUrl() + "img/bund.png";
		post("img", url, null);
		ImageView thumbnail = (ImageView) row(adapter().getCount() - 1).findViewById(R.id.iv_sendPicture);
		waitFor(thumbnail::isClickable);
		thumbnail.performClick();
		Intent pager = nextStarted(chat, ImagePagerActivity.class);
		assertEquals(url, pager.getStringArrayListExtra("image_urls").get(0));
		Activity screen = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("1/1", ((TextView) screen.findViewById(R.id.indicator)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(adapter().getCount() - 1, R.id.iv_sendPicture, R.id.menu_save);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app.getString(R.string.bitmap_save_tip)));
	}

	/** With pictures in the chat, the list stays where the user scrolled up to. */
	@Test
	public void scrollsUpOverPictures() {
		for (int i = 0; i < 6; i++) {
			post("img", server.baseUrl() + "img/bund.png", null);
		}
		waitFor(() -> list().getLastVisiblePosition() == adapter().getCount() - 1);
		list().setSelection(2);
		for (int i = 0; i < 50; i++) {
			advance(20);
		}
		assertEquals(2, list().getFirstVisiblePosition());
	}

	/** Sharing a picture opens the picture share screen, which shares it and saves it to the gallery. */
	@Test
	public void sharesPicture() throws Exception {
		String url = server.baseUrl() + "img/bund.png";
		post("img", url, null);
		choose(adapter().getCount() - 1, R.id.iv_sendPicture, R.id.menu_share);
		Intent share = nextStarted(chat, ShareToActivity.class);
		assertEquals(2, share.getIntExtra("type", -1));
		assertEquals(url, share.getStringExtra("imagePath"));
		ShareToActivity screen = Robolectric.buildActivity(ShareToActivity.class, share).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		waitFor(() -> ImageLoader.getInstance().getDiskCache().get(url).exists());
		screen.findViewById(R.id.collect).performClick();
		waitFor(() -> (app.getString(R.string.bitmap_save_tip) + "/SDCard/Get").equals(ShadowToast.getTextOfLatestToast()));

		UMSocialService.setTestStatus(StatusCode.ST_CODE_SUCCESSED);
		try {
			Thread.sleep(850); // taps closer than 800 ms are ignored
			screen.findViewById(R.id.frend).performClick();
			waitFor(screen::isFinishing);
		} finally {
			UMSocialService.setTestStatus(StatusCode.ST_CODE_ERROR_CANCEL);
		}
	}

	/** After a login or logout (action_login_status) the chat shows the conversation of the new group. */
	@Test
	public void switchesGroupOnLoginStatus() {
		post("txt", "旧会话的消息", null);
		PreferenceUtil.setPrefString(app, "groupId", AAPI.userDeviceLogin("device-next", "test").Data.groupId);
		controller.newIntent(new Intent(app, ChatActivity.class).setAction("action_login_status"));
		assertEquals(1, adapter().getCount());
		assertNotNull(row(0).findViewById(R.id.welcome_title));
		// a chat opened afresh after a logout shows the login card again
		PreferenceUtil.setPrefBoolean(app, "hasShownLoginTemplate", false);
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent("action_login_status")).setup().get();
		assertNotNull(row(1).findViewById(R.id.login_introduce_txt));
	}

	/** The same chat account logging in elsewhere brings up the notice. */
	@Test
	public void toldOfLoginElsewhere() throws Exception {
		server.chat().kickOtherDevice(user.userId);
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null);
		assertEquals(LogoutDialogActivity.class.getName(), next[0].getComponent().getClassName());
		assertNull(shadowOf(chat).getNextStartedActivity());
		// every open screen asks for it; the one dialog takes the later asks as new intents
		ActivityInfo dialog = app.getPackageManager().getActivityInfo(next[0].getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, dialog.launchMode);
	}
}
