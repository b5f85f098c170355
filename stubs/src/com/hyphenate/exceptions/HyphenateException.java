// Stand-in for the Hyphenate chat SDK's HyphenateException: the checked error of its calls.
package com.hyphenate.exceptions;

/**
 * SDK 调用失败时抛出。
 */
public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
