// Stand-in for the Tencent QQ SDK's IUiListener: the result of a QQ share.
package com.tencent.tauth;

/**
 * QQ 操作的回调。
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
