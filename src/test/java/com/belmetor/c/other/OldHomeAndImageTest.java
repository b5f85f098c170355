/*
 * Drives the old home screen and the full-screen picture viewer against the test server. The first
 * test stores a nickname and logs into chat. It then checks the left-menu nickname, the position
 * read again after a restart, the unread counter, the side menu and the two-step back exit. The
 * second test uses open to show the viewer three times: with a local file, with a remote path that
 * is downloaded and kept, and with a path the server lacks, where the given default image is used.
 */
package com.belmetor.c.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.belmetor.c.R;
import com.belmetor.c.activity.MainIndexActivity;
import com.belmetor.c.activity.ShowBigImage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.PreferenceUtil;
import com.hyphenate.chat.EMClient;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The old home with sliding menus, one picture shown full screen.
 */
public class OldHomeAndImageTest extends OtherTestBase {

	@Test
	public void slidingMenusAndTwoBacksToExit() {
		GetUser user = deviceUser();
		// The nickname preference is keyed by the session token plus userNick, so it belongs to
		// the user deviceUser just stored, and the left menu shows it once the screen is set up.
		PreferenceUtil.setPrefString(app(), user.token + "userNick", "阿青");
		HX_Helper.HXLogin(user.userId, user.userRefId);
		ActivityController<MainIndexActivity> controller = Robolectric.buildActivity(MainIndexActivity.class).setup();
		MainIndexActivity home = controller.get();
		assertEquals("阿青", text(home, R.id.left_nick));
		// latitude is a static field of the home screen; waiting for any non-zero value shows the
		// first position arrived before the mock value is changed.
		waitFor(() -> MainIndexActivity.latitude != 0);
		// back from another screen, the position is taken again
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("mock_latitude", "31.24").commit();
		// The activity goes through stop and restart, not just pause and resume, and the wait
		// below expects it to pick up the mock latitude of 31.24 on the way back.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> MainIndexActivity.latitude == 31.24);
		// a chat message reaches the centre page
		waitFor(() -> EMClient.getInstance().isConnected());
		// There is one message, from a sender other than the user, so the counter must read
		// new_message_count formatted with 1.
		server.chat().postMessage(user.groupId, "kefu", "txt", "你好", null);
		waitFor(() -> text(home, R.id.center_new_message).equals(home.getString(R.string.new_message_count, 1)));

		home.findViewById(R.id.center_left_menu).performClick();
		assertTrue(home.slidingMenu.isLeftVisible());
		// While the left menu is open, the right menu button takes no clicks; closing the menu
		// makes it clickable again.
		assertFalse(home.findViewById(R.id.center_right_menu).isClickable());
		// back first closes the menu
		home.onBackPressed();
		assertFalse(home.slidingMenu.isLeftVisible());
		assertTrue(home.findViewById(R.id.center_right_menu).isClickable());

		// one back only warns; a second within 2 s leaves
		home.onBackPressed();
		// With the menu already closed, the first back only shows the repress_exit toast, and the
		// second back, sent at once, finishes the screen.
		assertEquals(home.getString(R.string.repress_exit), toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/**
	 * Points the caller's intent, with whatever extras it holds, at ShowBigImage and sets the
	 * activity up; callers reach the activity later through the returned view's context.
	 */
	static ImageView open(Intent intent) {
		ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class, intent.setClass(app(), ShowBigImage.class)).setup().get();
		return (ImageView) big.findViewById(R.id.image);
	}

	@Test
	public void localThenRemoteThenMissingPicture() throws Exception {
		File local = new File(app().getCacheDir(), "big.png");
		// A real 40 by 30 PNG is written to the cache directory, so the uri extra points at a file
		// the viewer can decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", local);
		ImageView view = open(new Intent().putExtra("uri", Uri.fromFile(local)));
		waitFor(() -> view.getDrawable() != null);

		String remote = server.baseUrl() + "img/big.png";
		// remotepath with a secret makes the viewer download the image; the saved copy is then
		// found through getLocalFilePath with the same path.
		ImageView downloaded = open(new Intent().putExtra("remotepath", remote).putExtra("secret", "s"));
		waitFor(() -> downloaded.getDrawable() != null);
		ShowBigImage big = (ShowBigImage) downloaded.getContext();
		assertTrue(new File(big.getLocalFilePath(remote)).exists());
		// Tapping the picture closes the viewer with RESULT_OK as its result.
		downloaded.performClick();
		assertTrue(big.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(big).getResultCode());

		// a picture the server does not have: the given default image, no file left behind
		String missing = server.baseUrl() + "files/none.jpg";
		ImageView failed = open(new Intent().putExtra("remotepath", missing).putExtra("default_image", R.drawable.default_image));
		waitFor(() -> failed.getDrawable() != null);
		assertEquals(R.drawable.default_image, Shadows.shadowOf(failed.getDrawable()).getCreatedFromResId());
		// The failed download must leave no file at the local path the viewer would have used for
		// it.
		assertFalse(new File(((ShowBigImage) failed.getContext()).getLocalFilePath(missing)).exists());
	}
}
