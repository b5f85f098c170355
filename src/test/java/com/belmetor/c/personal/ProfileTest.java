/*
 * Runs the profile completion screen, the avatar picker of the personal centre and the nickname
 * editor against the stub server, checking both the token-prefixed preferences and what
 * AAPI.getUserInfo returns. The picture flows are driven by hand: the test takes the intent the
 * activity started for a result, writes a real PNG where that intent says the picture goes, and
 * hands a result back with receiveResult, so album or camera, crop and upload run as a chain of
 * activity results. MediaScanner is registered under the MediaStore authority only for the camera
 * case. Confirm and save clicks go through slowClick, which sleeps first so the click is let
 * through.
 */
package com.belmetor.c.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belmetor.c.R;
import com.belmetor.c.activity.MenuActivity_new;
import com.belmetor.c.activity.ModifyNickNameActivity;
import com.belmetor.c.activity.UserInfoCompleteActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.widget.GrapeGridview;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Complete the profile, change the avatar, edit the nickname.
 */
public class ProfileTest extends PersonalTestBase {

	/**
	 * Empty until an upload has stored a URL for the current token, so the startsWith waits below
	 * stay false until then.
	 */
	static String avatar() {
		return PreferenceUtil.getPrefString(app(), token() + "userAvator", "");
	}

	/** At most nine suggestions; a chosen one is saved and the chat opens. */
	@Test
	public void completeWithSuggestedNickname() {
		// No nickname is given, so no userNick is stored and the completion screen starts without
		// one.
		GetUser user = phoneUser("13700000003", null);
		// Eleven names are passed in and the grid is expected to show nine.
		ArrayList<String> nicks = new ArrayList<String>(Arrays.asList("n0", "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8", "n9", "n10"));
		Intent intent = new Intent(app(), UserInfoCompleteActivity.class).putStringArrayListExtra("nickList", nicks);
		UserInfoCompleteActivity complete = Robolectric.buildActivity(UserInfoCompleteActivity.class, intent).setup().get();
		GrapeGridview grid = (GrapeGridview) complete.findViewById(R.id.nickList);
		assertEquals(9, grid.getAdapter().getCount());

		// a typed nickname erased again is refused
		type(complete, R.id.edit_nickName, "a");
		// Typing a letter and erasing it leaves an empty field, which the confirm button must
		// refuse with the input_nick_name toast.
		type(complete, R.id.edit_nickName, "");
		slowClick(complete, R.id.button_confirm);
		assertEquals(complete.getString(R.string.input_nick_name), toast());

		// Builds a fresh row view for position 2 and clicks its nick_bg; the third name, "n2", is
		// expected to land in the edit field.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.nick_bg).performClick();
		assertEquals("n2", ((EditText) complete.findViewById(R.id.edit_nickName)).getText().toString());
		slowClick(complete, R.id.button_confirm);
		// Both the server's nickname and the stored userNick are checked only after the activity
		// has finished.
		waitFor(complete::isFinishing);
		// started gives the simple class name of the next activity followed by its action.
		assertEquals("ChatActivity action_login_status", started(complete));
		assertEquals("n2", AAPI.getUserInfo(user.token, channel()).Data.nickName);
		assertEquals("n2", PreferenceUtil.getPrefString(app(), user.token + "userNick", ""));
	}

	/** An album picture, cropped, becomes the avatar; skip then opens the chat. */
	@Test
	public void completeWithAlbumAvatarThenSkip() {
		phoneUser("13700000004", null);
		UserInfoCompleteActivity complete = Robolectric.buildActivity(UserInfoCompleteActivity.class).setup().get();
		complete.findViewById(R.id.avator).performClick();
		// Item 1 of the chooser dialog is the album here, as the ACTION_OPEN_DOCUMENT assert
		// shows, and item 0 is the camera in the camera test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadowOf(complete).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
		// picture writes a 40 by 40 PNG, creating the parent folders first.
		File photo = picture(new File(app().getCacheDir(), "album.png"));
		shadowOf(complete).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ShadowActivity.IntentForResult crop = shadowOf(complete).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop must be asked to work on the same file the album returned.
		assertEquals(photo.getPath(), crop.intent.getData().getPath());
		// The crop result comes back with an empty intent, so the cropped picture is written to
		// the crop intent's EXTRA_OUTPUT path beforehand.
		picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(complete).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The upload is done once the stored avatar starts with the server's files/ URL.
		waitFor(() -> avatar().startsWith(server.baseUrl() + "files/"));
		assertEquals(complete.getString(R.string.upload_succed), toast());

		complete.findViewById(R.id.skip_rl).performClick();
		assertEquals("ChatActivity action_login_status", started(complete));
	}

	/** A camera picture, cropped, is uploaded from the personal centre; a cancelled camera changes nothing. */
	@Test
	public void changeAvatarWithCamera() {
		phoneUser("13700000005", "Cam");
		// External storage is reported as mounted and the media provider is set up before the
		// picker is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		menu.findViewById(R.id.avator).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A cancelled camera must not start a crop.
		shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(menu).getNextStartedActivityForResult());

		// The same camera intent is reused: a picture is written to its EXTRA_OUTPUT path and the
		// result carries no data intent.
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File cropped = picture(new File(app().getCacheDir(), "cropped.png"));
		// Unlike the album case, this crop result names the cropped file through the data URI of
		// the result intent.
		shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		waitFor(() -> avatar().startsWith(server.baseUrl() + "files/"));
		// The server's icon must equal the URL stored locally.
		assertTrue(AAPI.getUserInfo(token(), channel()).Data.icon.equals(avatar()));
	}

	/** The media scanner that starting the camera asks about its output file: the file stays where it is. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The remaining methods are not used by this test and return no rows, no type and no
			// changes.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The nickname tapped in the personal centre is edited and kept; offline nothing is sent. */
	@Test
	public void editNickname() {
		// The nickname Amy is stored for the new token, so the editor opens with it filled in.
		GetUser user = phoneUser("13700000006", "Amy");
		MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		menu.findViewById(R.id.nickName).performClick();
		// The editor is built from the intent the personal centre started, so it gets the same
		// extras.
		Intent next = shadowOf(menu).getNextStartedActivity();
		ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class, next).setup().get();
		assertEquals("Amy", ((EditText) modify.findViewById(R.id.nickName)).getText().toString());
		type(modify, R.id.nickName, "Bob");

		// offline returns the current network so it can be put back with online.
		NetworkInfo network = offline();
		slowClick(modify, R.id.save_btn);
		assertEquals(modify.getString(R.string.network_unavailable), toast());
		// The network comes back before the second save, which then has to reach the server.
		online(network);

		slowClick(modify, R.id.save_btn);
		waitFor(modify::isFinishing);
		// The new nickname must be both stored under the token and returned by the server.
		assertEquals("Bob", PreferenceUtil.getPrefString(app(), user.token + "userNick", ""));
		assertEquals("Bob", AAPI.getUserInfo(user.token, channel()).Data.nickName);
	}
}
