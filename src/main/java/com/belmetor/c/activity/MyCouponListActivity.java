/*
 * Lists the user's coupons page by page in a pull-to-refresh list. onResume, pull-to-refresh and
 * load-more each start a GetCouponListTask. The first two reset pageNum to 1 and clear the list on
 * success, while load-more appends. pageNum, isLoadMore and mCouponList are shared between the
 * activity and the task, which reads the page when it is built and adjusts pageNum when it
 * finishes on the UI thread. Tapping a coupon opens its detail only when it is usable and the user
 * is logged in, and other states get a toast.
 */
package com.belmetor.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.adapter.CouponAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

public class MyCouponListActivity extends SwipeBackActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private RelativeLayout mNoCoupon_rl ;
	private Context mContext;
	private XListView mCouponListView;
	private CouponAdapter mAdapter;
	/**
	 * Next page to request, starting at 1. pageSize is the number of coupons asked for per page.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private boolean isLoadMore;
	private ArrayList<GetCoupon> mCouponList = new ArrayList<GetCoupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);
		mContext = this;
		initView();
		
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, e.g. after CouponExchangeActivity closes, so a
		// newly exchanged coupon shows up without a manual refresh.
		initData();
		super.onResume();
	}

	private void initView() {
		this.findViewById(R.id.backrl).setOnClickListener(this);
		this.findViewById(R.id.exchange).setOnClickListener(this);
		mNoCoupon_rl = (RelativeLayout) findViewById(R.id.no_coupon_rl);
		mCouponListView = (XListView) findViewById(R.id.couponList);
		mCouponListView.setXListViewListener(this);
		mCouponListView.setPullLoadEnable(true);
		mCouponListView.setOnItemClickListener(this);
	}

	private void initData() {
		pageNum = 1;
		isLoadMore = false;
		new GetCouponListTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backrl:
			finish();
			overridePendingTransition(0,R.anim.base_slide_right_out);
			break;
		case R.id.exchange:
			startActivity(new Intent(this,CouponExchangeActivity.class));
			overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		isLoadMore = false;
		new GetCouponListTask().execute();
	}

	@Override
	public void onLoadMore() {
		// pageNum advances before the request starts; the task keeps the page it was started with.
		pageNum++;
		isLoadMore = true;
		new GetCouponListTask().execute();
	}

	private void onLoad() {
		mCouponListView.stopRefresh();
		mCouponListView.stopLoadMore();
		mCouponListView.setRefreshTime(getString(R.string.updated_just_now));
	}

	class GetCouponListTask extends AsyncTask<String,Integer,ResponseMessage<ArrayList<GetCoupon>>>{
		// Page and mode as they were when the task was started.
		private final int page = pageNum;
		private final boolean loadMore = isLoadMore;

		@Override
		protected ResponseMessage<ArrayList<GetCoupon>> doInBackground(String... arg0) {
			return AAPI.getCouponList(getToken(), null,  page, pageSize,getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<ArrayList<GetCoupon>> result) {
			super.onPostExecute(result);
			// A failed page is asked for again by the next load-more.
			if(loadMore && (result == null || result.Code != 200))
				pageNum--;
			if(result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else if(result.Code != 200) {
				showToast(result.Message);
			} else if(result.Data != null) {
				// A refresh replaces the contents, while a load-more keeps them and appends.
				if(!loadMore && mCouponList != null) 
					mCouponList.clear();
				// The first successful response becomes the backing list itself and is handed to
				// the new adapter. Later responses are copied into that same list.
				if(mAdapter == null) {
					mCouponList = result.Data;
					mAdapter = new CouponAdapter(MyCouponListActivity.this,mCouponList);
					mCouponListView.setAdapter(mAdapter);
				} else {
					mCouponList.addAll(result.Data);
				}
				
				// Shows the no-coupon panel when the merged list is empty, e.g. when the first
				// page returns no items.
				if (mCouponList == null || mCouponList.size() == 0)
					mNoCoupon_rl.setVisibility(View.VISIBLE);
				else
					mNoCoupon_rl.setVisibility(View.GONE);
				
				mAdapter.refreshList(mCouponList);
				mAdapter.notifyDataSetChanged();
			}
			// Stops both the refresh and the load-more indicators whatever the outcome, errors
			// included.
			onLoad();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		GetCoupon coupon = (GetCoupon) parent.getAdapter().getItem(position);
		if(coupon == null)
			return;
		
		// status codes: 2 usable, 1 not yet valid, 5 expired
		int status = coupon.status;
		if (2 == status) {
			// A status-2 coupon that is not isUsable is ignored without any message.
			if(coupon.isUsable) {
				if(PreferenceUtil.getPrefBoolean(this, "isLogin", false)) {
					Intent intent = new Intent(this,MyCouponDetailActivity.class);
					intent.putExtra("coupon", coupon);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_alpha_in , R.anim.activity_alpha_out);
				} else {
					Toast.makeText(this, R.string.coupon_unlogin_cannot_use_txt, Toast.LENGTH_SHORT).show();
				}
			} 
		} else if (1 == status) {
			showToast(getString(R.string.coupon_out_useable));
		} else if (5 == status) {
			showToast(getString(R.string.coupon_expired_useable));
		} else {
			showToast(getString(R.string.coupon_un_useable));
		}
	}
	
}
