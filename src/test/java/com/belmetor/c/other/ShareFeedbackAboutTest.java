/*
 * Checks three small screens against the test server. Sharing waits for the screen's share data,
 * then tries WeChat offline and online, and then QQ. Feedback lists one existing reply, ignores
 * blank text and appends a sent message. The about page loads its URL in a web view, closes its
 * loading dialog when the page finishes and keeps followed links in the same view.
 */
package com.belmetor.c.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.AboutActivity;
import com.belmetor.c.activity.FeedbackActivity;
import com.belmetor.c.activity.ShareActivity;
import com.belmetor.c.model.WK_Feedback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Share the app, send feedback and read the replies, the about page.
 */
public class ShareFeedbackAboutTest extends OtherTestBase {

	@Test
	public void shareToWechatAndQq() throws Exception {
		deviceUser();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// shareInfo is private, so it is read by reflection to wait until the screen has loaded
		// its share data before any click.
		java.lang.reflect.Field info = ShareActivity.class.getDeclaredField("shareInfo");
		info.setAccessible(true);
		waitFor(() -> {
			try {
				return info.get(share) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});

		// offline: nothing is shared
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		share.wechatClicked(null);
		assertEquals(share.getString(R.string.no_net), toast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// pause between share clicks keeps each one from being dropped as a fast double click.
		pause();
		share.wechatClicked(null);
		// WeChat answers with a toast starting with WEIXIN, and QQ then fails with a toast
		// starting with share_faild.
		waitFor(() -> toast().startsWith("WEIXIN"));
		pause();
		share.qqClicked(null);
		waitFor(() -> toast().startsWith(share.getString(R.string.share_faild)));
	}

	@Test
	public void feedbackThreadAndSend() {
		deviceUser();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		ListView list = (ListView) feedback.findViewById(R.id.mListView);
		// The thread opens with a single item, and that item is a reply.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(((WK_Feedback) list.getAdapter().getItem(0)).IsReply);

		// blank text is not sent
		TextView content = (TextView) feedback.findViewById(R.id.mEditTextContent);
		content.setText("  ");
		feedback.findViewById(R.id.mBtnSend).performClick();
		// Two spaces count as blank: after advancing time the field still holds them, so nothing
		// was sent.
		advance(100);
		assertEquals("  ", content.getText().toString());

		content.setText("希望支持夜间模式");
		feedback.findViewById(R.id.mBtnSend).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A send clears the input and adds the message as the second row, with IsReply false.
		assertEquals("", content.getText().toString());
		WK_Feedback sent = (WK_Feedback) list.getAdapter().getItem(1);
		assertEquals("希望支持夜间模式", sent.Content);
		assertFalse(sent.IsReply);
	}

	@Test
	public void aboutPageLoadsAndKeepsLinksInside() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView web = (WebView) about.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://m.site.example/m/about", shadow.getLastLoadedUrl());
		// the page comes from the backend stand-in on this machine, set as the HTTP proxy
		java.net.URI host = java.net.URI.create(server.baseUrl());
		// The app's page URL is fetched through an HTTP proxy at the test server's host and port,
		// so the served content can be checked.
		java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(host.getHost(), host.getPort()));
		String page = new String(new java.net.URL(shadow.getLastLoadedUrl()).openConnection(proxy).getInputStream().readAllBytes(), "UTF-8");
		assertTrue(page.contains(about.getString(R.string.about)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The finish callback is called by hand here, and the loading dialog closes only after it.
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// shouldOverrideUrlLoading returns true and loads the link in the same web view, so
		// navigation stays inside the page.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.site.example/m/help"));
		assertEquals("http://m.site.example/m/help", shadow.getLastLoadedUrl());
		about.findViewById(R.id.image_back).performClick();
		assertTrue(about.isFinishing());
	}
}
