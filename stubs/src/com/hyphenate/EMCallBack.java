// Stand-in for the Hyphenate chat SDK's EMCallBack: the result of a login or of a message send.
package com.hyphenate;

/**
 * 异步操作的回调：成功、进度、失败各一次。
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
