/*
 * Closes the about screen by finishing the held AboutActivity whenever its back button is clicked.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 关于页的返回按钮
 */
class AboutBackListener implements View.OnClickListener {
	private final AboutActivity activity;

	AboutBackListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
