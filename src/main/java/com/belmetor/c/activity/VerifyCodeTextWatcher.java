/*
 * Re-checks the login button after each edit of the verification-code field. The static check
 * reads both fields from the activity, so either watcher can call it after its own field changes.
 */
package com.belmetor.c.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 验证码输入监听: the login button is enabled only while both phone and code hold text.
 */
class VerifyCodeTextWatcher implements TextWatcher {

	private final LoginRegisterActivity activity;

	VerifyCodeTextWatcher(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Trimming means a field holding only spaces counts as empty. PhoneTextWatcher calls this
	 * after each phone edit, so the button reflects both fields whichever one changed.
	 */
	static void updateLoginButton(LoginRegisterActivity activity) {
		activity.loginButton.setEnabled(activity.phoneEdit.getText().toString().trim().length() > 0
				&& activity.verifyEdit.getText().toString().trim().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateLoginButton(activity);
	}
}
