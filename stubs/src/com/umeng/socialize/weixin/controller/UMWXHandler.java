// Stand-in for the Umeng social SDK's UMWXHandler: registers the WeChat (or Moments) platform for sharing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * 微信平台。替身只保存设置。
 */
public class UMWXHandler {

	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
