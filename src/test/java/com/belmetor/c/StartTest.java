package com.belmetor.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.activity.SplashActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.PreferenceUtil;
import com.hyphenate.chat.EMClient;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, from the splash screen into the chat.
 */
public class StartTest extends AppTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	private String pref(String key) {
		return PreferenceUtil.getPrefString(app, key, "");
	}

	private SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** A device login stores token and group, logs into the chat, and the chat opens with the welcome card; a second start reuses the token. */
	@Test
	public void deviceLoginOpensTheChatWithTheWelcomeCard() {
		SplashActivity first = splash();
		assertEquals("V 2.5.1", ((TextView) first.findViewById(R.id.version_text)).getText().toString());
		waitFor(() -> !pref("token").isEmpty() && EMClient.getInstance().isConnected());
		String token = pref("token");
		assertNotEquals("", pref("groupId"));
		advance(1500);
		ChatActivity chat = follow(first, ChatActivity.class);
		assertEquals(true, first.isFinishing());
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> !pref("title").isEmpty());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.welcome_title);
		assertEquals(pref("title"), title.getText().toString());

		SplashActivity second = splash();
		advance(1500);
		follow(second, ChatActivity.class);
		assertEquals(token, pref("token"));
	}
	/** No network: the network_unavailable toast, and the app goes on into the chat. */
	@Test
	public void withoutNetworkTheSplashWarnsAndGoesOn() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashActivity splash = splash();
		assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !pref("token").isEmpty());
		advance(1500);
		follow(splash, ChatActivity.class);
	}

	/** A failed device login stores nothing, says so and closes the splash, so the next start tries again. */
	@Test
	public void failedDeviceLoginSaysSoAndCloses() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_host", closedHost()).commit();
		SplashActivity splash = splash();
		waitFor(splash::isFinishing);
		assertEquals(app.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("token"));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** AAPI's envelope: data on success, the server's Code and Message on an error, null when the host can't be reached. */
	@Test
	public void aapiEnvelopeAndNullOnFailure() throws Exception {
		ResponseMessage<GetUser> login = AAPI.userDeviceLogin("device-envelope", "test");
		assertEquals(200, login.Code);
		assertNotNull(login.Data.token);
		assertNotNull(login.Data.groupId);
		assertNotEquals(200, AAPI.getUnpayCount("no-such-token", "test").Code);
		assertNotEquals("", AAPI.getUnpayCount("no-such-token", "test").Message);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_host", closedHost()).commit();
		assertNull(AAPI.userDeviceLogin("device-envelope", "test"));
	}

	/** A host on this machine where nothing listens. */
	private static String closedHost() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}
}
