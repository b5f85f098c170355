/*
 * Finishes the held LoginRegisterActivity when its back button is clicked; nothing else is done
 * here.
 */
package com.belmetor.c.activity;

import android.view.View;

/**
 * 登录页返回键: closes the login screen.
 */
class LoginBackListener implements View.OnClickListener {

	private final LoginRegisterActivity activity;

	LoginBackListener(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
