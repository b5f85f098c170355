// Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat on this machine: the handle it gives says WeChat is
// not installed and sends no request; it reads a sign-in answer from an Intent that starts the app's WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信接口工厂。
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			/**
			 * A sign-in answer: the Intent extras "errCode" (int, 0 = allowed) and "code".
			 */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.code = intent.getStringExtra("code");
				handler.onResp(resp);
				return true;
			}

			@Override
			public void unregisterApp() {
			}
		};
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}
}
