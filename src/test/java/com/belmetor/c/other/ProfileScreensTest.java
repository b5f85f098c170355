/*
 * Covers the profile flows. The first-login screen sets a nickname and avatar, then hands its
 * token and picture to the welcome animation. The my-info screen loads the profile, opens
 * renaming, ignores a gallery answer without a picture and logs out. The same screen is shown with
 * an invalid token. Last comes the rename screen. Results are read back from the server through
 * AAPI and from stored preferences, so each check proves what was actually saved.
 */
package com.belmetor.c.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.FirstLoginActivity;
import com.belmetor.c.activity.ModifyNickNameActivity;
import com.belmetor.c.activity.MyInfoActivity;
import com.belmetor.c.activity.UpdateNameActivity;
import com.belmetor.c.activity.UserInfoCompleteActivtiy;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * First-login profile and welcome animation, my info, rename.
 */
public class ProfileScreensTest extends OtherTestBase {
	/** A picker's answer that names the picture instead of carrying it. */
	static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	@Test
	public void firstLoginThenWelcome() {
		GetUser user = deviceUser();
		// refTOken carries an earlier token through first login; it is checked again in the intent
		// for the welcome screen and in the import broadcast at the end.
		FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class,
				new Intent(app(), FirstLoginActivity.class).putExtra("refTOken", "old-token")).setup().get();
		first.findViewById(R.id.btn_get).performClick();
		// Confirming with an empty nickname only toasts input_nick_name; nothing is saved and the
		// screen stays.
		assertEquals(first.getString(R.string.input_nick_name), toast());
		// a picked avatar stays when a later pick brings back no picture
		first.findViewById(R.id.avator).performClick();
		// Item 1 of the avatar dialog starts a picker for result; its intent is reused to answer
		// it twice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(first).getNextStartedActivityForResult().intent;
		Bitmap picked = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
		// The first answer carries a 140 by 140 bitmap in the data extra. The second holds only a
		// content uri and must not replace it, as assertSame checks later.
		shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));

		((TextView) first.findViewById(R.id.edit_nickName)).setText("小青");
		// pause waits long enough that this second confirm click is not dropped as a fast double
		// click.
		pause();
		first.findViewById(R.id.btn_get).performClick();
		waitFor(first::isFinishing);
		// The new nickname must be on the server and in the preference keyed by token plus
		// userNick.
		assertEquals("小青", AAPI.getUserInfo(user.token, channel()).Data.nickName);
		assertEquals("小青", PreferenceUtil.getPrefString(app(), user.token + "userNick", ""));

		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals("old-token", next.getStringExtra("refTOken"));
		// assertSame proves the very bitmap object from the first picker answer is forwarded in
		// the bitmap extra.
		assertSame(picked, next.getParcelableExtra("bitmap"));
		UserInfoCompleteActivtiy welcome = Robolectric.buildActivity(UserInfoCompleteActivtiy.class, next).setup().get();
		assertTrue(text(welcome, R.id.complete_tip).contains("小青"));
		welcome.onBackPressed();
		// Back is ignored while the welcome animation runs.
		assertFalse(welcome.isFinishing());
		advance(300);
		// After 300 of advanced time the avatar is already visible.
		assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.avator).getVisibility());
		// slide in, shrink, bounce; then the old token goes out for the history import and the screen closes
		waitFor(() -> {
			advance(500);
			return welcome.isFinishing();
		});
		// The first broadcast the app sent carries the old token under import_history_action; it
		// comes only after the animation ends.
		Intent imported = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("old-token", imported.getStringExtra("import_history_action"));
		assertEquals(android.view.View.VISIBLE, welcome.findViewById(R.id.complete_tip).getVisibility());
	}

	@Test
	public void myInfoShowsProfileRenamesAndLogsOut() {
		GetUser user = deviceUser();
		AAPI.User_UserInfoSet(user.token, "阿青", channel());
		server.chat().postMessage(user.groupId, user.userId, "txt", "你好", null);
		server.chat().postMessage(user.groupId, "kefu", "txt", "您好", null);
		HX_Helper.HXLogin(user.userId, user.userRefId);
		waitFor(() -> EMClient.getInstance().isConnected());
		ActivityController<MyInfoActivity> shown = Robolectric.buildActivity(MyInfoActivity.class).setup();
		MyInfoActivity info = shown.get();
		waitFor(() -> text(info, R.id.text_nick).equals("阿青"));
		// Two messages were posted to the group, one by the user and one by another sender; the
		// count field is expected to read 1 followed by the times text.
		assertEquals("1" + info.getString(R.string.times), text(info, R.id.text_number));

		info.findViewById(R.id.text_nick).performClick();
		Intent rename = shadowOf(info).getNextStartedActivity();
		assertEquals(ModifyNickNameActivity.class.getName(), rename.getComponent().getClassName());
		// The rename screen gets the current nickname as its nickName extra.
		assertEquals("阿青", rename.getStringExtra("nickName"));
		// a gallery answer without a picture uploads nothing
		info.findViewById(R.id.image_icon).performClick();
		// This gallery answer holds only a uri and no data bitmap; nothing is uploaded, and the
		// later check for no api_error toast depends on that.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(PICKED));
		// back from the rename, the new name shows
		AAPI.User_UserInfoSet(user.token, "阿蓝", channel());
		// A pause and resume reloads the profile, so the nickname changed on the server shows
		// without reopening the screen.
		shown.pause().resume();
		waitFor(() -> text(info, R.id.text_nick).equals("阿蓝"));
		assertFalse(ShadowToast.showedToast(info.getString(R.string.api_error)));

		info.findViewById(R.id.exit_rl).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(info::isFinishing);
		// Confirming logout must replace the stored token. The default of true passed for isLogin
		// means a missing flag would also fail the check.
		assertNotEquals(user.token, CommonUtils.getToken(app()));
		assertFalse(PreferenceUtil.getPrefBoolean(app(), "isLogin", true));
		// the chat session moves to the device user
		waitFor(() -> EMClient.getInstance().isConnected() && !user.userId.equals(EMClient.getInstance().getCurrentUser()));
	}

	@Test
	public void myInfoWithAnExpiredSessionSaysSo() {
		// With an invalid token the profile load fails with the expired-session toast, and the
		// nickname field stays empty.
		PreferenceUtil.setPrefString(app(), "token", "expired");
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		waitFor(() -> toast() != null);
		assertEquals("登录已失效，请重新登录", toast());
		assertEquals("", text(info, R.id.text_nick));
	}

	@Test
	public void renameRefusesEmptyThenSaves() {
		GetUser user = deviceUser();
		// needLoadInfo is a static flag; it is cleared first so the later assertTrue proves that
		// the successful save set it.
		MyInfoActivity.needLoadInfo = false;
		UpdateNameActivity update = Robolectric.buildActivity(UpdateNameActivity.class,
				new Intent(app(), UpdateNameActivity.class).putExtra("nick", "旧名")).setup().get();
		assertEquals("旧名", text(update, R.id.edit_nick));
		((TextView) update.findViewById(R.id.edit_nick)).setText("");
		// text_op acts as save; with an empty field it toasts and keeps the screen open.
		update.findViewById(R.id.text_op).performClick();
		waitFor(() -> toast() != null);
		assertEquals("昵称不能为空", toast());
		assertFalse(update.isFinishing());

		((TextView) update.findViewById(R.id.edit_nick)).setText("新名");
		update.findViewById(R.id.text_op).performClick();
		waitFor(update::isFinishing);
		assertTrue(MyInfoActivity.needLoadInfo);
		assertEquals("新名", AAPI.getUserInfo(user.token, channel()).Data.nickName);
	}
}
