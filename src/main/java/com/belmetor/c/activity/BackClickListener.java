/*
 * Back button of the nickname screen: on click it finishes the held UpdateNameActivity.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 修改昵称页的返回按钮
 */
class BackClickListener implements View.OnClickListener {
	private final UpdateNameActivity activity;

	BackClickListener(UpdateNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
