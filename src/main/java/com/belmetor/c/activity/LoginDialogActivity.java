/*
 * Any other click, such as cancel, sets no result and so also returns RESULT_CANCELED. Every click
 * closes the screen with a fade.
 */
package com.belmetor.c.activity;

import android.os.Bundle;
import android.view.View;

import com.belmetor.c.R;

/**
 * 选择登录方式: answers the personal centre with result 10 for WeChat or 11 for the phone login;
 * cancel or Back leaves RESULT_CANCELED.
 */
public class LoginDialogActivity extends BaseActivity implements View.OnClickListener {

	private static final int RESULT_CODE_LOGIN_WX = 10;
	private static final int RESULT_CODE_LOGIN_PHONE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dialog);
		findViewById(R.id.login_wx).setOnClickListener(this);
		findViewById(R.id.login_phone).setOnClickListener(this);
		findViewById(R.id.login_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_wx:
			setResult(RESULT_CODE_LOGIN_WX);
			break;
		case R.id.login_phone:
			setResult(RESULT_CODE_LOGIN_PHONE);
			break;
		default:
			break;
		}
		finish();
		// Called right after finish so that closing uses the fade animations instead of the
		// default transition.
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
	}
}
