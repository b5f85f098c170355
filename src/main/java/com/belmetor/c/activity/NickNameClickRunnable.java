/*
 * Scrolls the page to the nickname field's top, which is measured relative to its parent view.
 */
package com.belmetor.c.activity;

/**
 * 点击昵称输入框后，滚动页面使输入框在键盘上方可见
 */
class NickNameClickRunnable implements Runnable {
	private final FirstLoginActivity activity;

	NickNameClickRunnable(FirstLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scrollView.smoothScrollTo(0, activity.nickNameEdit.getTop());
	}
}
