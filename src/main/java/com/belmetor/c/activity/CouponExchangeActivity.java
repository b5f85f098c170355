/*
 * Coupon exchange screen. 300 ms after the views are set up, the main panel is made visible and
 * slides down into place. The exchange button sends the typed code to the server in a background
 * task, and isClickUnable allows only one request at a time. On success the server message is
 * toasted and the screen closes. On a non-200 code the message is shown inline under the field,
 * and a null response gives a system-error toast. Touches that no child view consumes close the
 * screen with a fade.
 */
package com.belmetor.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.umeng.socialize.utils.Log;

/**
 * 优惠券兑换
 */
public class CouponExchangeActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "CouponExchangeActivity";
	private EditText mEditText;
	private TextView erro_tip;
	/**
	 * Set when a request starts and cleared in onPostExecute whatever the outcome; while it is
	 * true, taps on the exchange button do nothing.
	 */
	private boolean isClickUnable;
	private RelativeLayout parent_rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_exchange);
		initView();
	}
	
	private void initView() {
		mEditText = (EditText) findViewById(R.id.edit_exchange_code);
		erro_tip = (TextView) findViewById(R.id.error_tip);
		parent_rl = (RelativeLayout) findViewById(R.id.parent_rl);
		findViewById(R.id.btn_exchange).setOnClickListener(this);
		findViewById(R.id.backrl).setOnClickListener(this);
		// The Handler is created on the main thread, so the delayed animation runs on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startBottomAnimation();
			}
		}, 300);
	}
	
	/**
	 * 主页面动画
	 */
	private void startBottomAnimation() {
		parent_rl.setVisibility(View.VISIBLE);
		// Starts 600 px above its final position and moves straight down to it over 400 ms at
		// constant speed.
		Animation translateAnimation = new TranslateAnimation(0, 0, -600, 0);
		translateAnimation.setDuration(400);
		translateAnimation.setInterpolator(new LinearInterpolator());
		parent_rl.startAnimation(translateAnimation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event that reaches the activity closes it, including the first ACTION_DOWN.
		finish();
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_exchange:
			if (!isClickUnable) {
				if (checkNetwork()) {
					new ExchangeTask().execute();
					// Set only after execute(), and only when the network check passed, so an
					// offline tap leaves the button usable.
					isClickUnable = true;
				} else {
					showToast(getString(R.string.network_unavailable));
				}
			}
			break;
		case R.id.backrl:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 兑换优惠券
	 */
	class ExchangeTask extends AsyncTask<String, Integer, ResponseMessage<String>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ResponseMessage<String> doInBackground(String... params) {
			return AAPI.exchangeCoupon(getToken(), mEditText.getText().toString(), getChannelVersion_new());
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<String> result) {
			super.onPostExecute(result);
			// Cleared before the result is examined, so the user can retry after a failure or a
			// null response.
			isClickUnable = false;
			if (result == null) {
				showToast(getString(R.string.system_error));
				Log.e(TAG, getString(R.string.system_error));
			} else if (result.Code != 200){
				Log.e(TAG, result.Message);
				erro_tip.setVisibility(View.VISIBLE);
				erro_tip.setText(result.Message);
			} else {
				showToast(result.Message);
				finish();
			}
		}
	}
}
