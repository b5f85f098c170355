/*
 * Loads the current user's profile in the background and stores the icon URL, nickname and phone
 * in preferences under keys prefixed with the login token. After storing, it sends message 103
 * with the icon URL to an optional handler so the screen can refresh the avatar. A null reply or a
 * non-200 code shows a toast and stores nothing.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;

public class GetUserInfoTask extends AsyncTask<String, Integer, ResponseMessage<GetUserDetail>> {

	private Context mContext;
	private String token;
	private Handler mHandler;

	private final static int HANDLER_MESSAGE_REFRESH_AVATOR = 103;

	public GetUserInfoTask(Context mContext, Handler mHandler) {
		super();
		this.mHandler = mHandler;
		this.mContext = mContext;
		// The token is read once at construction, so the request and the preference keys use the
		// same token even if the stored one changes before the task runs.
		this.token = CommonUtils.getToken(mContext);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
		return AAPI.getUserInfo(token, CommonUtils.getChannelVersion_new(mContext));
	}

	@Override
	protected void onPostExecute(ResponseMessage<GetUserDetail> result) {
		super.onPostExecute(result);

		if (result == null) {
			Toast.makeText(mContext, mContext.getString(R.string.api_error), Toast.LENGTH_SHORT).show();
			return;
		}

		if (result.Code != 200) {
			Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
			return;
		}

		// A 200 reply without data leaves the stored values as they were.
		if (result.Data == null) {
			return;
		}

		// 保存头像URL到本地
		PreferenceUtil.setPrefString(mContext, token + "userAvator", result.Data.icon);
		PreferenceUtil.setPrefString(mContext, token + "userNick", result.Data.nickName);
		PreferenceUtil.setPrefString(mContext, token + "phoneNum", result.Data.phone);
		// A null handler is allowed, and the values are still saved.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(HANDLER_MESSAGE_REFRESH_AVATOR);
			Bundle bundle = new Bundle();
			bundle.putString("iconUrl", result.Data.icon);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}

}
