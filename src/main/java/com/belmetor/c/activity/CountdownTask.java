package com.belmetor.c.activity;

import java.util.TimerTask;

/**
 * 倒计时: every tick hands the label update to the UI thread.
 */
class CountdownTask extends TimerTask {

	private final LoginRegisterActivity activity;

	CountdownTask(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(activity.countdownRunnable);
	}
}
