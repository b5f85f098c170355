/*
 * Starts the default avatar animation on the held FirstLoginActivity whenever it is run, by
 * calling startAvatarAnimation.
 */
package com.belmetor.c.activity;

/**
 * 首次登录页打开后开始默认头像的动画
 */
class AvatarAnimationStarter implements Runnable {
	private final FirstLoginActivity activity;

	AvatarAnimationStarter(FirstLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startAvatarAnimation();
	}
}
