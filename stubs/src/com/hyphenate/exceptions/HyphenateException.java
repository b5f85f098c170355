// Stand-in for the Hyphenate chat SDK's HyphenateException: the checked error of its calls.
package com.hyphenate.exceptions;

/**
 * SDK 调用失败时抛出，带错误码（见 EMError）。
 */
public class HyphenateException extends Exception {

	private int errorCode = -1;

	public HyphenateException(String message) {
		super(message);
	}

	public HyphenateException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
