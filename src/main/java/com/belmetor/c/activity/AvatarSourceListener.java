/*
 * Routes the avatar-source dialog choice. Index 0 launches the camera, and every other index, not
 * only 1, picks an image from the gallery.
 */
package com.belmetor.c.activity;

import android.content.DialogInterface;

/**
 * 选择头像来源：第一项拍照，第二项从相册选择
 */
class AvatarSourceListener implements DialogInterface.OnClickListener {
	private final FirstLoginActivity activity;

	AvatarSourceListener(FirstLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.launchCamera();
		} else {
			activity.pickImage();
		}
	}
}
