package com.belmetor.c.activity;

/**
 * 输入时滚动: scrolls the login form to its end so the fields stay above the keyboard.
 */
class DelayedScrollRunnable implements Runnable {

	private final LoginRegisterActivity activity;

	DelayedScrollRunnable(LoginRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.smoothScrollTo(0, activity.scrollView.getChildAt(0).getHeight());
	}
}
