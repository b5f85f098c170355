/*
 * Trims the feedback text and starts a new SendFeedbackTask only when something remains, so
 * whitespace-only input does nothing.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 意见反馈的发送按钮：内容为空时不发送
 */
class FeedbackSendListener implements View.OnClickListener {
	private final FeedbackActivity activity;

	FeedbackSendListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.contentEdit.getText().toString().trim();
		if (content.length() > 0) {
			activity.new SendFeedbackTask().execute(content);
		}
	}
}
