/*
 * Receives the WeChat SDK's callback intents, both at creation and as new intents, and passes them
 * to the IWXAPI handler. A request, or any response that is not a successful authorisation, closes
 * the screen at once. An authorisation code goes to a background login; on success it stores the
 * token, group and login flag, resets the local database and chat session, and starts the chat
 * before the screen finishes.
 */
package com.belmetor.c.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belmetor.c.R;
import com.belmetor.c.activity.BaseActivity;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserWX;
import com.belmetor.c.common.WXLogin;
import com.belmetor.c.db.DbOpenHelper;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.task.GetUserInfoTask;
import com.belmetor.c.utility.PreferenceUtil;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调: WeChat starts this screen with its answer to WXLogin; an authorisation code signs
 * the user in (AAPI.wxLogin) and the chat opens with the new login state.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * The tests drive ChatActivity with this action to make it reload for the group that is now
	 * stored.
	 */
	private static final String ACTION_LOGIN_STATUS = "action_login_status";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXLogin.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancelled or refused: nothing changes.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			// The instanceof check keeps other response types out of the login; the code is the
			// authorisation code carried by SendAuth.Resp.
			new WXLoginTask().execute(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	class WXLoginTask extends AsyncTask<String, Integer, ResponseMessage<GetUserWX>> {

		@Override
		protected ResponseMessage<GetUserWX> doInBackground(String... params) {
			return AAPI.wxLogin(getToken(), params[0], getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetUserWX> result) {
			super.onPostExecute(result);
			if (result == null) {
				showToast(getString(R.string.api_error));
			} else if (result.Code != 200) {
				showToast(result.Message);
			} else {
				PreferenceUtil.setPrefString(WXEntryActivity.this, "token", result.Data.token);
				PreferenceUtil.setPrefString(WXEntryActivity.this, "groupId", result.Data.groupId);
				PreferenceUtil.setPrefBoolean(WXEntryActivity.this, "isLogin", true);
				// Runs before HX_Helper logs in with the new ids, so the previous user's database
				// and chat session are gone first.
				DbOpenHelper.deleteCurDB();
				EMClient.getInstance().logout(true);
				HX_Helper.HXLogin(result.Data.userId, result.Data.userRefId);
				new GetUserInfoTask(getApplicationContext(), null).execute();

				Intent intent = new Intent(WXEntryActivity.this, ChatActivity.class);
				intent.setAction(ACTION_LOGIN_STATUS);
				startActivity(intent);
			}
			// Reached on success, on a server error and on a null result alike, so this screen
			// never stays open after the attempt.
			finish();
		}
	}
}
