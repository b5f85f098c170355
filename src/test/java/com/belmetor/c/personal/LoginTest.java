/*
 * Checks the ways into an account and back out, and reads the state each one leaves from stored
 * preferences and the server. The login chooser is answered through activity results. Phone login
 * uses the SMS code the server records, and a WeChat answer comes through its entry screen. A
 * user-info reply without data is fed in through a subclassed task. Logout runs with its
 * background tasks queued, so they run in a fixed order. After each flow the started screen, the
 * isLogin flag and the token are checked.
 */
package com.belmetor.c.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.LoginDialogActivity;
import com.belmetor.c.activity.LoginRegisterActivity;
import com.belmetor.c.activity.MenuActivity_new;
import com.belmetor.c.activity.SettingActivity;
import com.belmetor.c.activity.UserInfoCompleteActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.task.GetUserInfoTask;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Choose how to log in, phone + SMS login, log out, and the login state they leave.
 */
public class LoginTest extends PersonalTestBase {

	@Test
	public void chooserAnswersTheMenu() {
		deviceUser();
		MenuActivity_new menu = Robolectric.buildActivity(MenuActivity_new.class).setup().get();
		menu.findViewById(R.id.login_btn).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(menu).getNextStartedActivityForResult();
		// The chooser is started for result with request code 106, and every later answer is fed
		// back against this same intent.
		assertEquals(106, chooser.requestCode);
		// Clearing the started activities means each later started call sees only what the next
		// answer opens.
		shadowOf(menu).clearNextStartedActivities();

		LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, chooser.intent).setup().get();
		dialog.findViewById(R.id.login_phone).performClick();
		assertTrue(dialog.isFinishing());
		// The phone choice's result code is passed straight back, and the menu opens the phone
		// login screen.
		shadowOf(menu).receiveResult(chooser.intent, shadowOf(dialog).getResultCode(), null);
		assertEquals("LoginRegisterActivity null", started(menu));

		// WeChat: there is no WeChat on this device
		shadowOf(menu).receiveResult(chooser.intent, 10, null);
		assertEquals(menu.getString(R.string.wx_not_installed), toast());
		// With WeChat missing only the toast appears, and no screen starts.
		assertNull(started(menu));

		// cancelling the chooser opens nothing
		dialog = Robolectric.buildActivity(LoginDialogActivity.class, chooser.intent).setup().get();
		dialog.findViewById(R.id.login_cancel).performClick();
		// Cancel finishes with RESULT_CANCELED, and feeding that back opens nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		shadowOf(menu).receiveResult(chooser.intent, shadowOf(dialog).getResultCode(), null);
		assertNull(started(menu));
	}

	/** A new phone goes on to complete its profile; the same phone later is an existing user. */
	@Test
	public void phoneLoginNewThenExistingUser() {
		String phone = "13800000001";
		String deviceToken = deviceUser().token;
		LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();

		type(login, R.id.edit_phone, "1380000");
		login.findViewById(R.id.text_verifycode).performClick();
		assertEquals(login.getString(R.string.phone_error_tip), toast());
		// A seven-digit number is refused before any request is made, so the server records no
		// code for it.
		assertNull(server.lastCode("1380000"));

		ShadowToast.reset();
		type(login, R.id.edit_phone, phone);
		login.findViewById(R.id.text_verifycode).performClick();
		waitFor(() -> toast() != null);
		assertTrue(server.lastCode(phone) != null);
		// After a code is sent, the code button shows a countdown instead of its label.
		assertTrue(((TextView) login.findViewById(R.id.text_verifycode)).getText().toString().contains("秒"));

		ShadowToast.reset();
		// An x in front makes the code wrong: login fails, isLogin stays false and the device
		// token is kept.
		type(login, R.id.edit_verify, "x" + server.lastCode(phone));
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> toast() != null);
		assertFalse(PreferenceUtil.getPrefBoolean(app(), "isLogin", false));
		assertEquals(deviceToken, token());

		type(login, R.id.edit_verify, server.lastCode(phone));
		login.findViewById(R.id.button_login).performClick();
		waitFor(login::isFinishing);
		assertTrue(PreferenceUtil.getPrefBoolean(app(), "isLogin", false));
		// The phone number is stored under the new token plus phoneNum.
		assertEquals(phone, PreferenceUtil.getPrefString(app(), token() + "phoneNum", ""));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserInfoCompleteActivity.class.getName(), next.getComponent().getClassName());
		// A new user goes on to UserInfoCompleteActivity with a non-empty nickList.
		assertTrue(next.getStringArrayListExtra("nickList").size() > 0);

		String firstToken = token();
		// A fresh device session comes first, so the second login with the same phone starts from
		// the same state as the first.
		deviceUser();
		LoginRegisterActivity again = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		type(again, R.id.edit_phone, phone);
		again.findViewById(R.id.text_verifycode).performClick();
		waitFor(() -> server.lastCode(phone) != null);
		type(again, R.id.edit_verify, server.lastCode(phone));
		again.findViewById(R.id.button_login).performClick();
		waitFor(again::isFinishing);
		// An existing user goes straight to the chat screen with the login-status action, and the
		// token differs from the first login's.
		assertEquals("ChatActivity action_login_status", started(again));
		assertTrue(PreferenceUtil.getPrefBoolean(app(), "isLogin", false));
		assertNotEquals(firstToken, token());
	}

	/** WeChat's refusal changes nothing; its sign-in code logs in and reopens the chat. */
	@Test
	public void weChatAnswer() {
		deviceUser();
		// This answer closes the entry screen at once and leaves isLogin false.
		WXEntryActivity refused = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", -4)).setup().get();
		assertTrue(refused.isFinishing());
		assertFalse(PreferenceUtil.getPrefBoolean(app(), "isLogin", false));

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("errCode", 0).putExtra("code", "wx-code-1")).setup().get();
		waitFor(entry::isFinishing);
		assertEquals("ChatActivity action_login_status", started(entry));
		assertTrue(PreferenceUtil.getPrefBoolean(app(), "isLogin", false));
	}

	/** User info that comes back without data after a login leaves the stored profile as it was. */
	@Test
	public void userInfoWithoutData() {
		GetUser user = phoneUser("13900000003", "Bob");
		// doInBackground is replaced to return code 200 with no Data, so the task's result
		// handling runs on an empty reply.
		AsyncTask<String, Integer, ResponseMessage<GetUserDetail>> task = new GetUserInfoTask(app(), null) {
			@Override
			protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
				ResponseMessage<GetUserDetail> reply = new ResponseMessage<GetUserDetail>();
				reply.Code = 200;
				return reply;
			}
		}.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// The nickname stored at login is unchanged.
		assertEquals("Bob", PreferenceUtil.getPrefString(app(), user.token + "userNick", ""));
	}

	/** Logging out starts a new anonymous session and keeps the host settings. */
	@Test
	public void logOut() {
		GetUser user = phoneUser("13900000002", "Amy");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// offline returns the current network so online can restore it later.
		NetworkInfo network = offline();
		slowClick(setting, R.id.exit_btn);
		assertEquals(setting.getString(R.string.no_net), toast());
		// Offline, the exit button only toasts no_net and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		online(network);
		slowClick(setting, R.id.exit_btn);
		// the device login's answer is stored before the logout request goes out
		List<Runnable> queued = new ArrayList<Runnable>();
		// From here on, AsyncTask work is collected in queued and not run, so each task starts
		// only when it is removed and run by hand.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's click handling queue the first task.
		shadowOf(Looper.getMainLooper()).idle();
		queued.remove(0).run();
		// Idling between the two tasks delivers the first task's result on the main thread before
		// the second task starts.
		shadowOf(Looper.getMainLooper()).idle();
		queued.remove(0).run();
		waitFor(setting::isFinishing);
		assertEquals("ChatActivity action_login_status", started(setting));
		assertFalse(PreferenceUtil.getPrefBoolean(app(), "isLogin", true));
		assertNotEquals(user.token, token());
		// the account's session is closed, the new device session stays open
		assertNotEquals(200, AAPI.getUserInfo(user.token, channel()).Code);
		assertEquals(200, AAPI.getUserInfo(token(), channel()).Code);
		assertEquals(server.baseUrl(), PreferenceUtil.getPrefString(app(), "api_host", ""));
	}
}
