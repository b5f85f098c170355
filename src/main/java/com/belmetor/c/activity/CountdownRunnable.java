/*
 * Recomputes the seconds left from the clock on every tick instead of counting down a stored
 * number, so late timer ticks do not make the label drift.
 */
package com.belmetor.c.activity;

import com.belmetor.c.R;
import com.belmetor.c.utility.StringUtility;

/**
 * 倒计时显示: shows the seconds left on "get code"; at zero stops the timer and offers the
 * button again.
 */
class CountdownRunnable implements Runnable {

	private final LoginRegisterActivity activity;

	CountdownRunnable(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// For a 60-second countdown with 12.7 s elapsed, integer division gives 12 and the label
		// shows 48.
		long left = LoginRegisterActivity.COUNTDOWN_SECONDS - (System.currentTimeMillis() - activity.startTime) / 1000;
		if (left > 0) {
			activity.verifyCodeButton.setText(activity.getString(R.string.verify_code_countdown, left));
		} else {
			activity.countdownTimer.cancel();
			activity.countingDown = false;
			activity.verifyCodeButton.setText(R.string.get_verify_code);
			// The restored colour shows whether the current phone input is a valid mobile number.
			activity.verifyCodeButton.setTextColor(activity.getResources().getColor(
					StringUtility.isMobileNO(activity.phoneEdit.getText().toString().trim()) ? R.color.main_color : R.color.login_un_color));
		}
	}
}
