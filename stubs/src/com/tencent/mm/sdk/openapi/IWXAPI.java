// Stand-in for the WeChat SDK's IWXAPI: the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信接口。
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/**
	 * WeChat's answer in an Intent that started the app's wxapi.WXEntryActivity.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	void unregisterApp();
}
