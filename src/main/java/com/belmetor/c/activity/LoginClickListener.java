/*
 * Checks the inputs in order, phone first. An invalid trimmed phone number shows the phone error
 * and stops. An empty trimmed code shows the code tip. Only when both pass is a new LoginTask
 * started.
 */
package com.belmetor.c.activity;

import android.view.View;

import com.belmetor.c.R;
import com.belmetor.c.utility.StringUtility;

/**
 * 登录按钮: checks the phone number and the code, then logs in.
 */
class LoginClickListener implements View.OnClickListener {

	private final LoginRegisterActivity activity;

	LoginClickListener(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!StringUtility.isMobileNO(activity.phoneEdit.getText().toString().trim())) {
			activity.showToast(activity.getString(R.string.phone_error_tip));
		} else if (StringUtility.isNullOrEmpty(activity.verifyEdit.getText().toString().trim())) {
			activity.showToast(activity.getString(R.string.verify_code_empty_tip));
		} else {
			activity.new LoginTask().execute();
		}
	}
}
