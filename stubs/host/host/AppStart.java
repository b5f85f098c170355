// Stand-in for the device that hosts the app: under Robolectric it starts the backend stand-in on
// a free port, points the app's host settings at it, opens the launcher activity and follows the
// screens into the chat, printing each one (activity and visible texts) and saving a PNG of it
// under target/screens/. Run by `mvn -Pstart test`.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int screen;

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.startDefault();
		System.out.println("backend stand-in at " + server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("api_host", server.baseUrl())
				.putString("h5_host", server.baseUrl() + "h5/")
				.putString("chat_host", server.baseUrl() + "chat/").commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		Activity current = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		show(current);
		// Each screen runs until it starts the next one; the chat screen is the last.
		while (!current.getClass().getSimpleName().equals("ChatActivity")) {
			Intent next = null;
			for (int i = 0; i < 300 && next == null; i++) {
				run(50);
				next = shadowOf(current).getNextStartedActivity();
			}
			if (next == null) {
				System.out.println("no next screen from " + current.getClass().getSimpleName());
				break;
			}
			current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			run(1500);
			show(current);
		}
		server.stop();
	}

	/** Lets the app's main thread and its timers run for about the given time. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		screen++;
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + screen + ": " + name);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
