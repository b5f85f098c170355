// Stand-in for the WeChat SDK's BaseReq: the base of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * 发给微信的请求。
 */
public abstract class BaseReq {

	public String transaction;
}
