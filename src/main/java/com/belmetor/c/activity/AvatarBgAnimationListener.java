/*
 * Next step of the completion screen's sequence. When the background-shrink animation ends, it
 * starts the avatar bounce-out and the completion-tip fade-in together, both on the activity.
 */
package com.belmetor.c.activity;

import android.view.animation.Animation;

/**
 * 头像背景缩小后弹出外圈并显示欢迎语
 */
class AvatarBgAnimationListener implements Animation.AnimationListener {
	private final UserInfoCompleteActivtiy activity;

	AvatarBgAnimationListener(UserInfoCompleteActivtiy activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both calls are made from the same end event, so the two effects begin at the same
		// moment.
		activity.bounceAvatarOut();
		activity.fadeInCompleteTip();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
