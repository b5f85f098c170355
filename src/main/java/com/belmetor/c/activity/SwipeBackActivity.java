package com.belmetor.c.activity;

import android.view.MotionEvent;

import com.belmetor.c.R;

/**
 * 右滑返回的Activity基类: a swipe to the right, mostly sideways and longer than a third of the
 * screen width, finishes the screen and slides it out to the right.
 */
public class SwipeBackActivity extends BaseActivity {

	private float downX;
	private float downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = Math.abs(ev.getY() - downY);
			if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dy < dx / 2) {
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
