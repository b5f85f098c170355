package com.belmetor.c.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.belmetor.c.R;
import com.belmetor.c.utility.StringUtility;

/**
 * 手机号输入监听: while no countdown runs, "get code" shows active only for a valid phone number,
 * and the login button follows the two fields.
 */
class PhoneTextWatcher implements TextWatcher {

	private final LoginRegisterActivity activity;

	PhoneTextWatcher(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!activity.countingDown) {
			activity.verifyCodeButton.setTextColor(activity.getResources().getColor(
					StringUtility.isMobileNO(s.toString().trim()) ? R.color.main_color : R.color.login_un_color));
		}
		VerifyCodeTextWatcher.updateLoginButton(activity);
	}
}
