/*
 * Shows one coupon that the starting intent passes under the key "coupon". onCreate binds the
 * views first and only then fills them, because initData writes into the fields that initView
 * sets. The coupon card's background is tinted with the coupon's own color. Tapping use opens
 * ChatActivity with the same coupon when the stored "isLogin" flag is true, and otherwise shows a
 * toast. Back, cancel and any touch the views leave unhandled close the screen with a fade.
 */
package com.belmetor.c.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;

public class MyCouponDetailActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout coupon_up_rl;
	
	private TextView coupon_title;
	private TextView coupon_desc;
	private TextView coupon_date;
	private TextView coupon_amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_deatail);
		
		initView();
		initData();
	}
	
	private GetCoupon coupon;
	private void initData() {
		coupon = (GetCoupon) getIntent().getSerializableExtra("coupon");
		// With no coupon extra, the views keep whatever the layout sets.
		if(coupon != null) {
			// ticketColor must be in a form Color.parseColor accepts, e.g. "#FF8800", or it
			// throws. The cast below needs the background of coupon_up_rl to be a
			// GradientDrawable.
			int bgcolor = Color.parseColor(coupon.ticketColor);
			GradientDrawable bgShape=(GradientDrawable) coupon_up_rl.getBackground();
			bgShape.setColor(bgcolor);
			
			coupon_title.setText(coupon.name);
			coupon_desc.setText(coupon.ticketRuleDesc);
			coupon_amount.setText(coupon.ticketAmtDesc);
			coupon_date.setText(getDateString(coupon));
		}
	}

	private String getDateString(GetCoupon coupon) {
		return StringUtility.getFormateDateString(coupon.useStartTime)+" - "+StringUtility.getFormateDateString(coupon.useEndTime);
	}

	private void initView() {
		this.findViewById(R.id.backrl).setOnClickListener(this);
		this.findViewById(R.id.coupon_use).setOnClickListener(this);
		this.findViewById(R.id.cancel).setOnClickListener(this);
		
		coupon_up_rl = (RelativeLayout) findViewById(R.id.coupon_up_rl);
		coupon_title = (TextView) findViewById(R.id.coupon_title);
		coupon_desc = (TextView) findViewById(R.id.coupon_desc);
		coupon_amount = (TextView) findViewById(R.id.coupon_amount);
		coupon_date= (TextView) findViewById(R.id.coupon_date);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs only for touches that no child view consumed, so tapping outside the controls
		// dismisses the detail.
		finish();
		overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backrl:
			finish();
			overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
			break;
		case R.id.coupon_use:
			if(PreferenceUtil.getPrefBoolean(this, "isLogin", false)) {
				Intent intent = new Intent(this,ChatActivity.class);
				// The coupon read in initData is forwarded unchanged, and it is null if this
				// screen was opened without one.
				intent.putExtra("coupon", coupon);
				startActivity(intent);
				this.finish();
				overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
			} else {
				showToast(getString(R.string.coupon_unlogin_cannot_use_txt));
			}
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
			break;
		default:
			break;
		}
	}
}
