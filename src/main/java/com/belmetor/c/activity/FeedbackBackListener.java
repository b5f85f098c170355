/*
 * Back button of the feedback screen: on click it finishes the held FeedbackActivity.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 意见反馈页的返回按钮
 */
class FeedbackBackListener implements View.OnClickListener {
	private final FeedbackActivity activity;

	FeedbackBackListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
