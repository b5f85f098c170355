// Stand-in for the WeChat SDK's BaseResp: the base of WeChat's answers.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信的回应。
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
