// Stand-in for the Hyphenate chat SDK's EMError: the error codes the stand-in hands to callbacks and listeners.
package com.hyphenate;

/**
 * 替身自己给出的错误码（聊天服务器给出的码原样转交，如 202 密码错误、206 帐号在其他设备登录）。
 */
public class EMError {
	public static final int NETWORK_ERROR = 2;
	public static final int USER_ALREADY_LOGIN = 200;
	public static final int USER_NOT_LOGIN = 201;
	public static final int SERVER_NOT_REACHABLE = 300;
	public static final int FILE_UPLOAD_FAILED = 401;
}
