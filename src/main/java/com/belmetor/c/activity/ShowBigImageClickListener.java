/*
 * Closes the big-image screen on any tap by routing the click through the activity's back
 * handling, so a tap and the back key leave the screen the same way.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 点击大图关闭，与返回键相同
 */
class ShowBigImageClickListener implements View.OnClickListener {
	private final ShowBigImage activity;

	ShowBigImageClickListener(ShowBigImage activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
