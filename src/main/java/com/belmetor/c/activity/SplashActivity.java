/*
 * Shows the launch screen with the app version, starts background setup (contact list, emoticon
 * database, description fetch), then opens ChatActivity. With no stored token it first logs the
 * device in, saves token and groupId, and passes the returned ids to start; with a token it calls
 * start with nulls. start logs into HX and opens ChatActivity after 1.5 seconds. onResume and
 * onPause report page and session timing to Umeng analytics.
 */
package com.belmetor.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.hx.UserUtils;
import com.belmetor.c.task.GetDescriptionTask;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.EmoticonsUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用的启动画面
 */

public class SplashActivity extends BaseActivity {
	private Context mContext;

	/**
	 * 页面名称定义
	 */
	private static final String TAG = "SplashActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = this;

		// 检查网络
		if (!checkNetwork()) {
			showToast(getString(R.string.network_unavailable));
		}

		setVersionView();

		// 获取联系人列表
		UserUtils.getContactList();

		// 初始化表情
		EmoticonsUtils.initEmoticonsDB(getApplicationContext());

		// 获取描述信息
		new GetDescriptionTask(this).execute(getChannelVersion_new());

		// A null or empty token means no session yet, so the device login runs first.
		if (StringUtility.isNullOrEmpty(getToken())) {
			new DeviceLoginTask().execute();
		} else {
			// With a stored token, start runs at once with null HX user id and password.
			start(null, null);
		}
		
		MobclickAgent.updateOnlineConfig(this);// 更新友盟在线参数
	}

	/**
	 * 设置版本信息
	 */
	private void setVersionView() {
		TextView version = (TextView) findViewById(R.id.version_text);
		version.setText("V " + CommonUtils.getAppVersionName(mContext));
	}

	void start(String hxUserId, String hxPwd) {
		HX_Helper.HXLogin(hxUserId, hxPwd);
		// The 1500 ms delay keeps the splash visible; finish removes it so Back from ChatActivity
		// does not return here.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(SplashActivity.this, ChatActivity.class);
				startActivity(intent);
				finish();
			}

		}, 1500);
	}

	/**
	 * 设备登录
	 */
	class DeviceLoginTask extends AsyncTask<String, Integer, ResponseMessage<GetUser>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetUser> doInBackground(String... params) {
			return AAPI.userDeviceLogin(DeviceUtils.getDeviceId(SplashActivity.this), getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(final ResponseMessage<GetUser> result) {
			super.onPostExecute(result);
			// On failure the error is shown and the splash closes without start, so the next
			// launch tries the device login again.
			if (result == null || result.Code != 200) {
				showToast(result == null ? getString(R.string.system_error) : result.Message);
				finish();
			} else {
				// Token and groupId are saved before start runs, and isLogin is set to false for
				// this device login.
				PreferenceUtil.setPrefString(mContext, "token", result.Data.token);
				PreferenceUtil.setPrefString(mContext, "groupId", result.Data.groupId);
				PreferenceUtil.setPrefBoolean(mContext, "isLogin", false);
				start(result.Data.userId, result.Data.userRefId);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here is paired with onPageEnd in onPause so Umeng can time each visit.
		MobclickAgent.onPageStart(TAG);// 统计页面
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
	}
}
