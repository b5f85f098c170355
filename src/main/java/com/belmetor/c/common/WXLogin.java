/*
 * Starts a WeChat authorisation request from an activity. The constructor creates the WeChat API
 * handle and registers the app, so it must run before wxLogin. wxLogin shows a toast and stops if
 * WeChat is missing; otherwise it sends the auth request. logoutWX unregisters the app.
 */
package com.belmetor.c.common;

import android.app.Activity;
import android.widget.Toast;

import com.belmetor.c.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录: asks WeChat for an authorisation code; WeChat answers through
 * wxapi.WXEntryActivity, which signs in with it.
 */
public class WXLogin {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private Activity mActivity;
	private IWXAPI api;

	public WXLogin(Activity activity) {
		mActivity = activity;
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public void wxLogin() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mActivity, R.string.wx_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat returns this state unchanged in its answer, so the receiver can tell which
		// request it belongs to.
		req.state = "wx_login";
		api.sendReq(req);
	}

	/**
	 * 退出微信登录
	 */
	public void logoutWX() {
		api.unregisterApp();
	}
}
