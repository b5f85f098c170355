/*
 * Lists cash coupons in one row layout, filling title, rule, amount, validity range and status
 * text from each GetCoupon. The header area's background shape is tinted per row: a fixed resource
 * colour for statuses 3 to 6, and the coupon's own ticketColor string for any other status.
 */
package com.belmetor.c.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.utility.StringUtility;

import java.util.ArrayList;

/**
 * 
 * 现金券适配器
 * 
 */
public class CouponAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Held by reference; refreshList swaps in another list without copying it.
	 */
	private ArrayList<GetCoupon> mCouponList;

	public CouponAdapter(Activity context, ArrayList<GetCoupon> couponList) {
		this.mActivity = context;
		this.mCouponList = couponList;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * 刷新列表
	 * 
	 * @param couponList
	 */
	public void refreshList(ArrayList<GetCoupon> couponList) {
	    // Replaces only the reference that getCount, getItem and getView read.
	    mCouponList = couponList;
	}

	@Override
	public int getCount() {
		return mCouponList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			if (mCouponList != null && mCouponList.size() != 0) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_coupon, null);
				holder.coupon_up_rl = (RelativeLayout) convertView.findViewById(R.id.coupon_up_rl);
                holder.coupon_title = (TextView)convertView.findViewById(R.id.coupon_title);
				holder.coupon_desc = (TextView)convertView.findViewById(R.id.coupon_desc);
				holder.coupon_amount = (TextView)convertView.findViewById(R.id.coupon_amount);
				holder.coupon_date = (TextView)convertView.findViewById(R.id.coupon_date);
				holder.coupon_status = (TextView)convertView.findViewById(R.id.coupon_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.coupon_title.setText(mCouponList.get(position).name);
			holder.coupon_desc.setText(mCouponList.get(position).ticketRuleDesc);
			holder.coupon_amount.setText(mCouponList.get(position).ticketAmtDesc);
			holder.coupon_date.setText(getDateString(mCouponList.get(position)));
			holder.coupon_status.setText(mCouponList.get(position).statusDesc);
			int color = 0;
			int status = mCouponList.get(position).status;
			// Statuses 3, 4, 5 and 6 share order_payed_color; any other status uses ticketColor,
			// which Color.parseColor accepts in forms such as #RRGGBB or #AARRGGBB and rejects
			// with IllegalArgumentException otherwise.
			if (3 == status || 4 == status || 5 == status
					|| 6 == status) {
				color = mActivity.getResources().getColor(R.color.order_payed_color);
			} else {
			    color = Color.parseColor(mCouponList.get(position).ticketColor);
            }
			// mutate() gives this row's drawable its own state, so setColor does not spread to
			// other views built from the same background resource.
			GradientDrawable bgShape =(GradientDrawable)holder.coupon_up_rl.getBackground().mutate();
			bgShape.setColor(color);
			
		}
		return convertView;
	}
	
	/**
	 * Joins the formatted start and end of the usable period with " - ", so start S and end E give
	 * "S - E".
	 */
	private String getDateString(GetCoupon coupon) {
	    String result;
	    
	    result = StringUtility.getFormateDateString(coupon.useStartTime) + " - " + 
	            StringUtility.getFormateDateString(coupon.useEndTime);
	    
	    return result;
	}

	/**
	 * View lookups for one inflated item_coupon row, kept in its tag.
	 */
	class ViewHolder {
		RelativeLayout coupon_up_rl;
		TextView coupon_title;
		TextView coupon_desc;
		TextView coupon_amount;
		TextView coupon_date;
		TextView coupon_status;
	}
}
