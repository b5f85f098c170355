// Stand-in for the WeChat SDK's SendAuth: the WeChat sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信授权登录。
 */
public class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}

	/**
	 * 授权结果: code is what the app exchanges for a login.
	 */
	public static class Resp extends BaseResp {

		public String code;
	}
}
