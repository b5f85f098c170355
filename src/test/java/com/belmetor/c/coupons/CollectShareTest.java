package com.belmetor.c.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belmetor.c.R;
import com.belmetor.c.activity.MyCollectListActivity;
import com.belmetor.c.activity.MyEventActivity;
import com.belmetor.c.activity.ShareToActivity;
import com.belmetor.c.activity.WebViewActivity;
import com.belmetor.c.adapter.CollectAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetCollect;
import com.belmetor.c.bean.GetMergeMsg;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.orders.OrderTestBase;
import com.belmetor.c.utility.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.BackendServer;

/**
 * Favourites, share a favourite page, share to WeChat, save a picture, events, read a web page.
 */
public class CollectShareTest extends OrderTestBase {

	private static ShareToActivity share(Intent intent) throws InterruptedException {
		// The share buttons ignore taps closer than 800 ms to the previous one.
		Thread.sleep(850);
		return Robolectric.buildActivity(ShareToActivity.class, intent).setup().get();
	}

	/** The favourites open in the web view with their share texts; a long press deletes one; opening needs a network. */
	@Test
	public void favouritesOpenAndDelete() {
		login();
		MyCollectListActivity activity = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.collectList);
		waitFor(() -> rows(list) == 2);
		list.performItemClick(null, 1, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		String id = AAPI.getCollectList(user.token, 1, 20, channel()).Data.get(0).id;
		assertEquals(server.baseUrl() + "h5/Collection/Detail?id=" + id + "&usertoken=" + user.token, web.getStringExtra("url"));
		assertEquals("附近的美食", web.getStringExtra("shareTitle"));
		assertTrue(web.getBooleanExtra("isShare", false));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 1 && AAPI.getCollectList(user.token, 1, 20, channel()).Data.size() == 1);

		offline();
		list.performItemClick(null, 1, 0);
		assertEquals(activity.getString(R.string.network_unavailable), toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A load-more that failed is asked for again by the next one. */
	@Test
	public void favouritesPageAgainAfterAFailedLoadMore() {
		login();
		ArrayList<String> msgIds = new ArrayList<String>(Collections.singletonList(
				server.chat().postMessage(user.groupId, "kefu", "txt", "外滩", Collections.emptyMap())));
		for (int i = 0; i < 19; i++) {
			AAPI.submitToServer(user.token, msgIds, AAPI.ACTION_ADD_COLLECT, channel());
		}
		MyCollectListActivity activity = Robolectric.buildActivity(MyCollectListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.collectList);
		waitFor(() -> rows(list) == 20);
		PreferenceUtil.setPrefString(ctx, "token", "expired");
		activity.onLoadMore();
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
		PreferenceUtil.setPrefString(ctx, "token", user.token);
		activity.onLoadMore();
		waitFor(() -> rows(list) == 21);
	}

	/** A favourite of the given number of avatars and of messages of the given types (3: picture). */
	private static GetCollect collect(int icons, int... types) {
		GetCollect collect = new GetCollect();
		collect.createTime = "2026-12-10 18:20:00";
		collect.mergeMsg = new ArrayList<GetMergeMsg>();
		for (int type : types) {
			GetMergeMsg message = new GetMergeMsg();
			message.msgType = type;
			message.fromNickName = "小助手";
			message.msgContent = type == 3 ? server.baseUrl() + "img/bund.png" : "文字" + collect.mergeMsg.size();
			collect.mergeMsg.add(message);
		}
		collect.iconList = new ArrayList<String>(Collections.nCopies(icons, server.baseUrl() + "img/assistant.png"));
		return collect;
	}

	/** Favourite rows: text before a picture shows as the text; a recycled row shows its own avatars; three messages show their time. */
	@Test
	public void favouriteRowsShowTheirOwnItems() {
		ArrayList<GetCollect> list = new ArrayList<GetCollect>();
		list.add(collect(2, 1, 3));
		list.add(collect(1, 3, 1));
		list.add(collect(1, 1, 1, 1));
		ListView parent = new ListView(ctx);
		CollectAdapter adapter = new CollectAdapter(ctx, list);
		View row = adapter.getView(0, null, parent);
		assertTrue(((TextView) row.findViewById(R.id.message1)).getText().toString().endsWith("文字0"));
		row = adapter.getView(1, row, parent);
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.avator_rl)).getChildCount());
		row = adapter.getView(2, null, parent);
		assertEquals("2026/12/10", ((TextView) row.findViewById(R.id.time_txt)).getText().toString());
	}

	/** The page loads with its title (its bar hidden on request); its share button hands url, title and text on, and does nothing when a text is missing. */
	@Test
	public void webPageLoadsAndShares() {
		login();
		String url = server.baseUrl() + "h5/event/1";
		Intent intent = new Intent(ctx, WebViewActivity.class).putExtra("url", url).putExtra("title", "活动")
				.putExtra("isShare", true).putExtra("shareTitle", "双十二").putExtra("shareDesc", "五折");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.collect_webview)).getLastLoadedUrl());
		assertEquals("活动", ((TextView) web.findViewById(R.id.title)).getText().toString());
		web.findViewById(R.id.share_rl).performClick();
		GetShare share = (GetShare) shadowOf(web).getNextStartedActivity().getSerializableExtra("share");
		assertEquals(url, share.shareLinkUrl);
		assertEquals("双十二", share.shareTitle);
		assertEquals("五折", share.shareDesc);

		WebViewActivity noShare = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("isShare", false).putExtra("isShowTitle", false)).setup().get();
		assertEquals(View.GONE, noShare.findViewById(R.id.share_rl).getVisibility());
		assertEquals(View.GONE, noShare.findViewById(R.id.title_bar).getVisibility());
		intent.removeExtra("shareDesc");
		WebViewActivity noText = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("isShare", true)).setup().get();
		noText.findViewById(R.id.share_rl).performClick();
		assertNull(shadowOf(noText).getNextStartedActivity());
	}

	/** A link from chat messages is fetched and handed to WeChat, which isn't here (the share stays open, silently); unknown messages get the server's message. */
	@Test
	public void shareChatMessagesAndScreenshots() throws Exception {
		login();
		String msgId = server.chat().postMessage(user.groupId, "kefu", "txt", "外滩今晚有灯光秀", Collections.emptyMap());
		Intent link = new Intent(ctx, ShareToActivity.class).putExtra("type", 0)
				.putStringArrayListExtra("msgIds", new ArrayList<String>(Collections.singletonList(msgId)));
		ShareToActivity friend = share(link);
		friend.findViewById(R.id.frend).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(friend.isFinishing());
		ShareToActivity circle = share(link);
		circle.findViewById(R.id.circle).performClick();
		advance(100);
		assertFalse(circle.isFinishing());

		ShareToActivity unknown = share(new Intent(link).putStringArrayListExtra("msgIds", new ArrayList<String>(Collections.singletonList("x"))));
		unknown.findViewById(R.id.frend).performClick();
		waitFor(() -> "请选择消息".equals(toast()));

		ShareToActivity shot = share(new Intent(ctx, ShareToActivity.class).putExtra("type", 1).putExtra("imagePath", "/sdcard/shot.png"));
		shot.findViewById(R.id.circle).performClick();
		advance(100);
		assertFalse(shot.isFinishing());
	}

	/** A cached picture is saved to the gallery; one never loaded can't be. */
	@Test
	public void savePicture() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = server.baseUrl() + "img/bund.png";
		ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[] {1, 2, 3}), null);
		ShareToActivity image = share(new Intent(ctx, ShareToActivity.class).putExtra("type", 2).putExtra("imagePath", url));
		image.findViewById(R.id.collect).performClick();
		waitFor(() -> (image.getString(R.string.bitmap_save_tip) + "/SDCard/Get").equals(toast()));

		ShareToActivity missing = share(new Intent(ctx, ShareToActivity.class).putExtra("type", 2).putExtra("imagePath", url + "?other"));
		missing.findViewById(R.id.collect).performClick();
		waitFor(() -> image.getString(R.string.bitmap_save_failed).equals(toast()));
	}

	/** The event groups with their banners; a banner opens its page; an expired login gets the server's message; a refresh shows the new list. */
	@Test
	public void eventsOpenInTheWebView() throws Exception {
		login();
		MyEventActivity events = Robolectric.buildActivity(MyEventActivity.class).setup().get();
		ListView list = (ListView) events.findViewById(R.id.eventList);
		waitFor(() -> rows(list) == 2);
		ViewGroup group = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.event_ll);
		assertEquals(3, group.getChildCount());
		group.getChildAt(0).performClick();
		assertEquals(server.baseUrl() + "h5/event/1", shadowOf(events).getNextStartedActivity().getStringExtra("url"));
		group.getChildAt(2).performClick();
		Intent second = shadowOf(events).getNextStartedActivity();
		assertEquals("叫车满百返券", second.getStringExtra("title"));

		PreferenceUtil.setPrefString(ctx, "token", "expired");
		Robolectric.buildActivity(MyEventActivity.class).setup();
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));

		// a pull to refresh shows the events as they are now: one group fewer
		JSONObject seed = JSON.parseObject(new String(BackendServer.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8));
		seed.getJSONArray("events").remove(1);
		BackendServer now = BackendServer.start(0, new ByteArrayInputStream(seed.toJSONString().getBytes(StandardCharsets.UTF_8)));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("api_host", now.baseUrl()).commit();
		login();
		events.onRefresh();
		waitFor(() -> rows(list) == 1);
		now.stop();
	}
}
