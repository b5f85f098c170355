/*
 * Links the completion screen's animations: when the avatar slide-in ends, it asks the
 * UserInfoCompleteActivtiy to shrink the avatar background. Start and repeat events are ignored.
 */
package com.belmetor.c.activity;

import android.view.animation.Animation;

/**
 * 头像滑入后缩小头像背景
 */
class AvatarAnimationListener implements Animation.AnimationListener {
	private final UserInfoCompleteActivtiy activity;

	AvatarAnimationListener(UserInfoCompleteActivtiy activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.shrinkAvatarBg();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
