/*
 * Shows the notice as a dialog that a touch outside cannot close; only the OK button or Back
 * dismisses it.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belmetor.c.R;

/**
 * 帐号在其他设备登录的提示框（BaseActivity 收到错误 206 时打开）；
 * 不继承 BaseActivity，以免打开时立即重新登录把另一台设备挤下线
 */
public class LogoutDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_logout);
		setFinishOnTouchOutside(false);
		findViewById(R.id.btn_logout_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
