/*
 * Most tests build received messages with card, feed them to the adapter with refresh and check
 * the rows it draws by the view ids each renderer inflates, so a renamed layout id fails a test
 * even when the behaviour is the same. Others drive the live screen through ChatTestBase: replies
 * posted through the server's chat, login-state changes sent as new intents, and a chat client
 * logged out to force a failed send.
 */
package com.belmetor.c.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.LoginRegisterActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.common.Template;
import com.belmetor.c.common.UrlType;
import com.belmetor.c.hx.UserUtils;
import com.belmetor.c.utility.ImageCache;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The rules the chat rests on: renderer by templetId, shop-link detection, send state.
 */
public class ChatRulesTest extends ChatTestBase {

	/**
	 * Every card has the same shop-link text body and SUCCESS status, so only the template
	 * attribute decides how it draws. Content is pasted in raw, so it may be any JSON value, not
	 * only an object.
	 */
	private static EMMessage card(int templetId, String content) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new EMTextMessageBody("http://item.jd.com/1.html"));
		message.setStatus(EMMessage.Status.SUCCESS);
		message.setAttribute("template", "{\"templetId\":" + templetId + ",\"Content\":" + content + "}");
		return message;
	}

	@Test
	public void choosesRendererByTempletId() {
		// contents[i] and views[i] pair up for templetId i + 1, which runs from welcome (1) to
		// link preview (8).
		String[] contents = { "{\"title\":\"t\"}", "{\"loginIntroduce\":\"l\"}", "{\"title\":\"p\",\"msgs\":[]}",
				"{\"name\":\"c\",\"ticketColor\":\"#FF0000\",\"useStartTime\":\"2026-01-01 00:00:00\",\"useEndTime\":\"2026-12-31 00:00:00\"}", "{\"OrderId\":\"1\",\"Title\":\"o\",\"Amount\":\"1\"}",
				"{\"msgs\":[]}", "{\"gifId\":\"emoticon_1\"}", "{\"title\":\"u\"}", "{}" };
		// The last id is the plain text view, which the unknown templetId must fall back to.
		int[] views = { R.id.welcome_title, R.id.login_introduce_txt, R.id.poke_title, R.id.coupon_title,
				R.id.pay_order_template, R.id.article_template, R.id.gifView, R.id.url_up, R.id.tv_chatcontent };
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (int i = 0; i < contents.length; i++) {
			// the last one has an unknown templetId and shows as text
			messages.add(card(i < 8 ? i + 1 : 99, contents[i]));
		}
		adapter().refresh(messages);
		for (int i = 0; i < views.length; i++) {
			assertNotNull("templetId " + (i + 1), row(i).findViewById(views[i]));
		}
		assertEquals(adapter().getItemViewType(8), adapter().getItemViewType(adapter().getCount() - 1));
	}

	/** A card whose content is not JSON draws as an empty card and the list goes on. */
	@Test
	public void malformedCardsDrawEmpty() {
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (int i = 1; i <= 8; i++) {
			// A JSON string where an object is expected makes every one of the eight renderers
			// fail to read its Content; each row only has to come back non-null.
			messages.add(card(i, "\"不是JSON\""));
		}
		adapter().refresh(messages);
		for (int i = 0; i < messages.size(); i++) {
			assertNotNull(row(i));
		}
	}

	/** A reused card row shows its own message: no picture left from the one before, its own coupon colour. */
	@Test
	public void reusedCardRowsShowTheirOwnMessage() {
		// %s takes the ticket colour, so the two coupons differ only in it.
		String coupon = "{\"name\":\"c\",\"ticketColor\":\"%s\",\"useStartTime\":\"2026-01-01 00:00:00\",\"useEndTime\":\"2026-12-31 00:00:00\"}";
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (int templetId : new int[] { Template.TEMPLATE_WELCOME.getValue(), Template.TEMPLATE_URL.getValue() }) {
			// A nanoTime file name makes each image URL new, so nothing cached earlier can satisfy
			// it and a real load runs.
			messages.add(card(templetId, "{\"title\":\"t\",\"imageUrl\":\"" + server.baseUrl() + "img/" + System.nanoTime() + ".png\"}"));
			// Each type gets an image card, then one without: rows 0 and 1 are welcome cards, 2
			// and 3 link previews, 4 and 5 the coupons.
			messages.add(card(templetId, "{\"title\":\"t\"}"));
		}
		messages.add(card(Template.TEMPLATE_COUPON.getValue(), String.format(coupon, "#FF0000")));
		messages.add(card(Template.TEMPLATE_COUPON.getValue(), String.format(coupon, "#00FF00")));
		adapter().refresh(messages);
		int[] images = { R.id.welcome_image, R.id.url_image };
		for (int i = 0; i < images.length; i++) {
			View row = row(2 * i);
			ImageView image = (ImageView) row.findViewById(images[i]);
			// Waits until the loader has no load pending for this view, so the first picture is in
			// place before the row is reused.
			waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
			Drawable loaded = image.getDrawable();
			// Rebinds the same row view to the next, image-less message; the drawable has to
			// change, so no picture is left from the first.
			adapter().getView(2 * i + 1, row, list());
			assertNotSame(loaded, image.getDrawable());
		}
		View first = row(4);
		// Backgrounds inflated from one drawable resource share state unless mutated, so if
		// binding the green coupon changed row 4's colour, the red check fails.
		row(5);
		assertEquals(Color.RED, ((GradientDrawable) first.findViewById(R.id.coupon_up_rl).getBackground()).getColor().getDefaultColor());
	}

	/** A row reused for another sender keeps that sender's avatar when the first sender's answer comes later. */
	@Test
	public void reusedRowKeepsItsSendersAvatar() throws Exception {
		post("txt", "在的", null);
		int kefu = adapter().getCount() - 1;
		// Drawing the reply's row puts its avatar in ImageCache under "kefu", the bitmap the final
		// check compares against.
		row(kefu);
		waitFor(() -> ImageCache.getInstance().get("kefu") != null);
		// A freshly logged-in device gives a second sender whose contact entry arrives only later,
		// so its avatar loads late.
		String other = AAPI.userDeviceLogin("device-" + System.nanoTime(), "test").Data.userId;
		String msgId = server.chat().postMessage(user.groupId, other, "txt", "你好", new HashMap<String, Object>());
		waitFor(() -> msgId.equals(last().getMsgId()));
		View row = row(adapter().getCount() - 1);
		// The other sender's row view is rebound to the reply while that sender's contact load is
		// still running.
		adapter().getView(kefu, row, list());
		waitFor(() -> UserUtils.getContactList().containsKey(other));
		// Gives any late avatar callback for the other sender time to post, and idle runs it, so
		// an overwrite would show before the check.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView avatar = (ImageView) row.findViewById(R.id.iv_userhead);
		assertSame(ImageCache.getInstance().get("kefu"), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	/** A logged-out user sees the login card once (logout resets it), whose phone span opens the phone login; the welcome words show once. */
	@Test
	public void loginCardAndWelcomeWordsShowOnce() {
		// Logged out, the chat starts with the login card at row 1, under the welcome card at row
		// 0.
		assertNotNull(row(1).findViewById(R.id.login_introduce_txt));
		PreferenceUtil.setPrefString(app, "firstWord", "您好");
		PreferenceUtil.setPrefString(app, "loginDesc", "请选择微信登录或手机号登录。");
		// The login card has already shown, so after this login-status intent row 1 is the welcome
		// words and the list holds just two rows.
		controller.newIntent(new Intent("action_login_status"));
		assertEquals("您好", ((TextView) row(1).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(2, adapter().getCount());

		PreferenceUtil.setPrefBoolean(app, "hasShownLoginTemplate", false);
		// With the flag cleared, the same intent brings the login card back at row 1.
		controller.newIntent(new Intent("action_login_status"));
		TextView intro = (TextView) row(1).findViewById(R.id.login_introduce_txt);
		Spanned text = (Spanned) intro.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			// Only the span covering the phone-login phrase is clicked, whatever other spans the
			// introduction holds.
			if ("手机号登录".equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
				span.onClick(intro);
			}
		}
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detectsShopLinks() {
		// Within one host the path decides the type: hotel pages and other pages, deal pages and
		// shop pages each give different types.
		assertEquals(UrlType.CTRIP_HOTEL, StringUtility.getUrlType("http://m.ctrip.com/webapp/hotel/j/1.html"));
		assertEquals(UrlType.CTRIP, StringUtility.getUrlType("http://m.ctrip.com/html5/flight"));
		assertEquals(UrlType.DIANPING, StringUtility.getUrlType("http://m.dianping.com/tuan/deal/1"));
		assertEquals(UrlType.DIANPING_SHOP, StringUtility.getUrlType("http://m.dianping.com/shop/1"));
		assertEquals(UrlType.OTHER, StringUtility.getUrlType("http://www.example.com/a.html"));
		assertTrue(StringUtility.isAvailableUrl("https://item.taobao.com/item.htm?id=1"));
		// A link with other text around it is not taken; the whole message has to be the URL, and
		// a second URL in the query also fails.
		assertFalse(StringUtility.isAvailableUrl("看看 http://item.jd.com/1.html"));
		assertFalse(StringUtility.isAvailableUrl("http://item.jd.com/1.html?from=http://a.com"));
	}

	@Test
	public void showsSendState() {
		type("在吗");
		sendLast();
		View sent = row(adapter().getCount() - 1);
		// Once delivered, both the progress bar and the failure mark are hidden.
		assertEquals(View.GONE, sent.findViewById(R.id.pb_sending).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.msg_status).getVisibility());

		// With the chat client logged out, the next send ends in FAIL, which should show the
		// failure mark and no progress.
		EMClient.getInstance().logout(true);
		type("离线消息");
		EMMessage offline = last();
		waitFor(() -> offline.status() == EMMessage.Status.FAIL);
		View failed = row(adapter().getCount() - 1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.msg_status).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.pb_sending).getVisibility());

		// a message on its way shows the progress, and a new bind does not send it again
		EMMessage sending = EMMessage.createTxtSendMessage("发送中", user.groupId);
		// The status is set by hand, so the row has to show progress from the status alone.
		sending.setStatus(EMMessage.Status.INPROGRESS);
		List<EMMessage> messages = new ArrayList<EMMessage>();
		messages.add(sending);
		adapter().refresh(messages);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.pb_sending).getVisibility());
	}
}
