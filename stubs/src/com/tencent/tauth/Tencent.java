// Stand-in for the Tencent QQ SDK's Tencent: sharing to QQ and Qzone. There is no QQ on this machine, so a share
// answers the listener's onError ("QQ is not installed") on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * QQ 开放平台入口。
 */
public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	/**
	 * 没有发出过请求，也就没有结果要处理。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void notInstalled(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ is not installed", null));
			}
		});
	}
}
