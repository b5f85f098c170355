package com.belmetor.c.activity;

import android.view.View;

import com.belmetor.c.R;
import com.belmetor.c.utility.StringUtility;

/**
 * 获取验证码: for a valid phone number and no countdown running, starts the countdown and asks
 * the server to send the SMS code.
 */
class SendVerifyCodeListener implements View.OnClickListener {

	private final LoginRegisterActivity activity;

	SendVerifyCodeListener(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.countingDown) {
			return;
		}
		String phone = activity.phoneEdit.getText().toString().trim();
		if (!StringUtility.isMobileNO(phone)) {
			activity.showToast(activity.getString(R.string.phone_error_tip));
			return;
		}
		activity.countingDown = true;
		activity.verifyCodeButton.setTextColor(activity.getResources().getColor(R.color.login_un_color));
		activity.startCountdown();
		activity.new SendVerifyCodeTask().execute(phone);
	}
}
