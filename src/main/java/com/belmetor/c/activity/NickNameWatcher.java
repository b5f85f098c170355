/*
 * Changes the submit button's opacity after each edit: full when the nickname has any character,
 * half when it is empty. A space alone counts. Only the look changes, not whether the button is
 * enabled.
 */
package com.belmetor.c.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 首次登录页的昵称输入：没有昵称时提交按钮显示为半透明
 */
class NickNameWatcher implements TextWatcher {
	private final FirstLoginActivity activity;

	NickNameWatcher(FirstLoginActivity activity) {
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
		activity.submitButton.setAlpha(s.length() > 0 ? 1f : 0.5f);
	}
}
