package com.belmetor.c.activity;

import android.view.View;

/**
 * 修改昵称页的保存按钮
 */
class OpClickListener implements View.OnClickListener {
	private final UpdateNameActivity activity;

	OpClickListener(UpdateNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// doInBackground casts its parameters to String[], so a String[] is passed
		activity.new UpdateNicknameTask().execute(new String[] { activity.nickEdit.getText().toString() });
	}
}
