package com.belmetor.c;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belmetor.c.hx.HX_Helper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import stubserver.BackendServer;

/**
 * Starts the backend stand-in on a free port for each test class and points the app's host
 * settings at it; offers waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.startDefault();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointHosts() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("api_host", server.baseUrl())
				.putString("h5_host", server.baseUrl() + "h5/")
				.putString("chat_host", server.baseUrl() + "chat/").commit();
		// The chat client outlives each test's Application: point it at this one.
		EMClient.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
		// So does the chat helper, whose listeners write the order commands into the preferences.
		Field helperContext = HX_Helper.class.getDeclaredField("appContext");
		helperContext.setAccessible(true);
		helperContext.set(null, RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Lets the main looper's clock run forward, for postDelayed work. */
	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + cls.getSimpleName() + ", got " + next);
		}
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
