/*
 * Second half of a 3D tilt on the first-login avatar background. When the first rotation ends, it
 * starts a new 500 ms Rotate3dAnimation from 45 back to 0 degrees around the pivot given to the
 * constructor, so both halves turn about the same centre.
 */
package com.belmetor.c.activity;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.belmetor.c.view.Rotate3dAnimation;

/**
 * 头像背景转到45度后，再绕同一个中心转回0度
 */
class AvatarRotateBackListener implements Animation.AnimationListener {
	private final FirstLoginActivity activity;
	private final float centerX;
	private final float centerY;

	AvatarRotateBackListener(FirstLoginActivity activity, float centerX, float centerY) {
		this.activity = activity;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The reversed angle pair undoes the first half; the last two arguments are passed through
		// exactly as shown.
		Rotate3dAnimation rotation = new Rotate3dAnimation(45, 0, centerX, centerY, 0, false);
		rotation.setDuration(500);
		// Deceleration makes the return slow down as it settles at 0 degrees.
		rotation.setInterpolator(new DecelerateInterpolator());
		activity.avatarBg.startAnimation(rotation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
