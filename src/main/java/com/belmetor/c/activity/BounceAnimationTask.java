/*
 * Last step of the welcome sequence: it broadcasts IMPORT_HISTORY_ACTION carrying refToken, then
 * finishes the welcome activity.
 */
package com.belmetor.c.activity;

import android.content.Intent;

/**
 * 欢迎动画结束：广播导入聊天记录（带上之前的token），关闭欢迎页
 */
class BounceAnimationTask implements Runnable {
	private final UserInfoCompleteActivtiy activity;

	BounceAnimationTask(UserInfoCompleteActivtiy activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(UserInfoCompleteActivtiy.IMPORT_HISTORY_ACTION);
		// The action string is also used as the extra key, so receivers must read the token with
		// that same string.
		intent.putExtra(UserInfoCompleteActivtiy.IMPORT_HISTORY_ACTION, activity.refToken);
		activity.sendBroadcast(intent);
		activity.finish();
	}
}
