// Stand-in for the Hyphenate chat SDK's EMError: the error codes the stand-in hands to callbacks and listeners.
package com.hyphenate;

/**
 * 错误码。
 */
public class EMError {
	public static final int GENERAL_ERROR = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int USER_ALREADY_LOGIN = 200;
	public static final int USER_NOT_LOGIN = 201;
	public static final int USER_AUTHENTICATION_FAILED = 202;
	public static final int USER_NOT_FOUND = 204;
	public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
	public static final int USER_REMOVED = 207;
	public static final int SERVER_NOT_REACHABLE = 300;
	public static final int FILE_UPLOAD_FAILED = 401;
	public static final int MESSAGE_SEND_FAILED = 502;
}
