/*
 * Lists coupons to choose from and returns the user's choice to the calling screen through
 * setResult. The first page either arrives as a serialized "couponList" extra or is fetched.
 * Pull-to-refresh resets to page 1 and replaces the list. Load-more advances pageNum and appends.
 * Both go through GetCouponListTask, which uses the order-specific endpoint when orderId is
 * non-empty and otherwise requests coupons with status 2. Tapping a coupon returns it as "coupon".
 * The opt-out row returns "unuse" = true. Cancel finishes with no result set.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.adapter.CouponAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

/**
 * 可用优惠券
 */
public class CouponUseableActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener{
	
	private ArrayList<GetCoupon> mCouponList;
	private XListView listVeiw;
	private CouponAdapter mAdapter;
	/** 是否为加载更多 */
	private boolean isLoadMore;
	private int pageNum = 1;
	/**
	 * The same page size is sent to both list endpoints.
	 */
	private int pageSize = 20;
	/** 订单ID */
	private String orderId;
	private TextView no_data;//没有可用优惠券提示
	private RelativeLayout unuse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_useable);
		findViewById(R.id.cancel).setOnClickListener(this);
		unuse = (RelativeLayout) findViewById(R.id.coupon_unuse);
		unuse.setOnClickListener(this);
		no_data = (TextView) findViewById(R.id.no_data);
		listVeiw = (XListView) findViewById(R.id.couponList);
		listVeiw.setXListViewListener(this);
		listVeiw.setPullLoadEnable(true);
		listVeiw.setOnItemClickListener(this);
		initData();
	}
	
	private void initData() {
		mCouponList = new ArrayList<GetCoupon>();
		orderId = getIntent().getStringExtra("orderId");
		// getSerializableExtra returns null when no list was passed, so mCouponList can be null
		// here; onPostExecute creates a list if needed.
		mCouponList = (ArrayList<GetCoupon>) getIntent().getSerializableExtra("couponList");
		// A non-empty list passed in is shown without a network call, and pageNum stays 1, so the
		// first load-more asks for page 2.
		if (mCouponList != null && mCouponList.size() > 0) {
			mAdapter = new CouponAdapter(this, mCouponList);
			listVeiw.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			// 获取优惠券列表
			new GetCouponListTask().execute();
		}
		// The opt-out row is hidden unless the caller passes "isUnuse" = true.
		boolean isUnuse = getIntent().getBooleanExtra("isUnuse", false);
		if (isUnuse) {
			unuse.setVisibility(View.VISIBLE);
		} else {
			unuse.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			break;
		case R.id.coupon_unuse://不使用优惠券
			Intent intent = new Intent();
			// Both opt-out and a chosen coupon return RESULT_OK, so the caller tells them apart by
			// which extra is present.
			intent.putExtra("unuse", true);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 停止下拉刷新和上拉加载
	 */
	private void onLoad() {
		// Both are stopped whichever gesture started the load, so one helper serves refresh and
		// load-more.
		listVeiw.stopRefresh();
		listVeiw.stopLoadMore();
		listVeiw.setRefreshTime(getString(R.string.updated_just_now));
	}
	
	@Override
	public void onRefresh() {
		pageNum = 1;
		isLoadMore = false;
		new GetCouponListTask().execute();
	}
	
	@Override
	public void onLoadMore() {
		// Incremented before the task starts, because doInBackground reads pageNum.
		pageNum++;
		isLoadMore = true;
		new GetCouponListTask().execute();
	}
	
	/**
	 * 获取优惠券列表
	 */
	class GetCouponListTask extends AsyncTask<String, Integer, ResponseMessage<ArrayList<GetCoupon>>>{
		
		@Override
		protected ResponseMessage<ArrayList<GetCoupon>> doInBackground(String... params) {
			
			ResponseMessage<ArrayList<GetCoupon>> result;
			// A non-empty orderId selects the order-specific endpoint. A null or empty orderId
			// falls back to the general list, filtered by a single status value of 2.
			if (!StringUtility.isNullOrEmpty(orderId)) {
				result = AAPI.getChooseCouponList(getToken(), orderId, pageNum, pageSize, getChannelVersion_new());
			} else {
				ArrayList<Integer> status = new ArrayList<Integer>();
				status.add(2);
				result = AAPI.getCouponList(getToken(), status, pageNum, pageSize, getChannelVersion_new());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<ArrayList<GetCoupon>> result) {
			super.onPostExecute(result);
			// A failed page is asked for again by the next load-more.
			if (isLoadMore && (result == null || result.Code != 200)) {
				// Example: loading page 3 fails, pageNum drops back to 2, and the next onLoadMore
				// requests page 3 again.
				pageNum--;
			}
			if (result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else if (result.Code != 200) {
				showToast(result.Message);
			} else {
				if (result.Data != null) {
					// A refresh clears the list before adding, so page 1 replaces what was shown.
					// A load-more skips the clear and appends.
					if (!isLoadMore) {
						if (mCouponList != null) mCouponList.clear();
					}
					
					if (mCouponList == null) mCouponList = new ArrayList<GetCoupon>();
					
					mCouponList.addAll(result.Data);
					// The adapter is created here only when the screen opened without a passed-in
					// list. Later successful results only call notifyDataSetChanged on the
					// existing adapter.
					if (mAdapter == null) {
						mAdapter = new CouponAdapter(CouponUseableActivity.this, mCouponList);
						listVeiw.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					// no_data is updated only after a successful response with non-null Data;
					// errors leave its visibility as it was.
					if (mCouponList.size() > 0) {
						no_data.setVisibility(View.GONE);
					} else {
						no_data.setVisibility(View.VISIBLE);
					}
				} 
			}
			// Runs for every outcome, so the refresh and load-more indicators stop even after an
			// error.
			onLoad();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		GetCoupon coupon = (GetCoupon) parent.getAdapter().getItem(position);
		// When getItem returns null the click is ignored and the screen stays open.
		if (coupon != null) {
			Intent intent = new Intent();
			intent.putExtra("coupon", coupon);
			setResult(Activity.RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
		}
	}
}
