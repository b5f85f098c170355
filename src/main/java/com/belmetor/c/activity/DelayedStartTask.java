/*
 * Starts the welcome animation when run, by calling slideAvatarIn on the held
 * UserInfoCompleteActivtiy.
 */
package com.belmetor.c.activity;

/**
 * 欢迎页打开后开始头像动画
 */
class DelayedStartTask implements Runnable {
	private final UserInfoCompleteActivtiy activity;

	DelayedStartTask(UserInfoCompleteActivtiy activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.slideAvatarIn();
	}
}
