/*
 * Shows a two-tab order list: a ViewPager holds an all-orders page and an unpaid-orders page, and
 * two header TextViews act as the tabs. Tab clicks and swipes both go through setCurrentPage and
 * setCurrentStatus, which keep mCurrentPageIndex, the pager position and the highlighted tab in
 * step. The adapter does not use fragment transactions; it calls each page's onActivityCreated
 * itself and adds the page's content view to the pager. Both pages are refreshed when a
 * payment-complete broadcast arrives or when a payment request returns "success". The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.fragment.OrderAllPage;
import com.belmetor.c.fragment.OrderUnpayPage;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends BaseActivity implements OnClickListener{
	private ViewPager mPager;//页卡内容
	private TextView mOrderAll_txt,mOrderUnpay_txt;
	/**
	 * Index in this array must equal the pager position (0 all orders, 1 unpaid), because
	 * setCurrentStatus highlights by index.
	 */
	private TextView[] mViewArray= new TextView[2];
	/**
	 * The order in which pages are added sets their pager positions and must match ORDER_ALL and
	 * ORDER_UNPAY.
	 */
	private ArrayList<Fragment> mPagerItemList= new ArrayList<Fragment>();// Tab页面列表
	private OrderAllPage mOrderAllPage;
	private OrderUnpayPage mOrderUnpayPage;
	private int mCurrentPageIndex = 0;
	private static final int ORDER_ALL= 0;
	private static final int ORDER_UNPAY= 1;
	private MyPageAdapter mAdapter;
	private static final int REQUEST_CODE_PAYMENT = 101;
	private static final String ACTION_PAYMENT_COMPLETE = "action_payment_complete";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initView();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		initReceiver();
	}
	
	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PAYMENT_COMPLETE);
		registerReceiver(mPayCompleteReceiver, filter);
	}
	
	private void initView(){
		findViewById(R.id.backrl).setOnClickListener(this);
		mPager= (ViewPager) findViewById(R.id.order_pager);
		
		mOrderAll_txt= (TextView) findViewById(R.id.order_all);
		mOrderUnpay_txt= (TextView) findViewById(R.id.order_unpay);
		mOrderAll_txt.setOnClickListener(this);
		mOrderUnpay_txt.setOnClickListener(this);
		mViewArray[0]= mOrderAll_txt;
		mViewArray[1]= mOrderUnpay_txt;
		
		// The first tab is highlighted by hand because the pager starts at position 0 and
		// setCurrentStatus only runs on later changes.
		mOrderAll_txt.setSelected(true);
		mOrderAll_txt.setTextColor(getResources().getColor(R.color.main_color));
		// Pages are built directly with the activity rather than through a FragmentManager, so the
		// adapter drives their setup.
		mOrderAllPage= new OrderAllPage(this);
		mOrderUnpayPage= new OrderUnpayPage(this);
		mPagerItemList.add(mOrderAllPage);
		mPagerItemList.add(mOrderUnpayPage);
		
		mAdapter= new MyPageAdapter(mPagerItemList);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The external listener is told first, before the tab highlight changes.
				if (myPageChangeListener!=null) {
					myPageChangeListener.onPageSelected(position);
				}
				mCurrentPageIndex= position;
				// Swipes reuse the same two calls as tab clicks, so both paths leave the index,
				// pager and tabs consistent.
				setCurrentPage(mCurrentPageIndex);
				setCurrentStatus(mCurrentPageIndex);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void setCurrentPage(int currentPage){
		mPager.setCurrentItem(currentPage);
	}
	
	/**
	 * For example, currentPage 1 unselects tab 0 with unchecked_color and selects tab 1 with
	 * main_color; a value outside 0..1 leaves both unselected.
	 */
	private void setCurrentStatus(int currentPage){
		for (int i= 0; i < mViewArray.length; i++) {
			if (i == currentPage) {
				mViewArray[i].setSelected(true);
				mViewArray[i].setTextColor(getResources().getColor(R.color.main_color));
			}else{
				mViewArray[i].setSelected(false);
				mViewArray[i].setTextColor(getResources().getColor(R.color.unchecked_color));
			}
		}
	}
	
	/**
	 * Single listener slot: setting a new one replaces the old, and null turns notification off.
	 */
	private MyPageChangeListener myPageChangeListener;
	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}

	public interface MyPageChangeListener{
		public void onPageSelected(int currentPage);
	}
	
	public BroadcastReceiver mPayCompleteReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Other actions are ignored; the null checks cover a broadcast arriving before
			// initView has created the pages.
			if (ACTION_PAYMENT_COMPLETE.equals(action)) {
				if (mOrderAllPage != null) {
					mOrderAllPage.refreshData();;
				}
				if (mOrderUnpayPage != null) {
					mOrderUnpayPage.refreshData();;
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mPayCompleteReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String result = "";
    	String errMsg = "";
    	String extraMsg = "";
        // Only an OK result for request 101 is read; every other result goes straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PAYMENT) {
            result = data.getExtras().getString("pay_result");
            errMsg = data.getExtras().getString("error_msg"); // 错误信息
            // The error message is checked apart from the result, so this toast can show even when
            // payment did not succeed.
            if ("wx_app_not_installed".equals(errMsg)) {
				showToast(getString(R.string.wx_not_installed));
			}
            extraMsg = data.getExtras().getString("extra_msg");
            // Both pages reload only when pay_result is exactly "success".
            if ("success".equals(result)) {
            	if (mOrderAllPage != null) {
					mOrderAllPage.refreshData();;
				}
            	if (mOrderUnpayPage != null) {
    				mOrderUnpayPage.refreshData();;
    			}
			}
        }
    	
    	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * instantiateItem returns the page view itself as the key object, so isViewFromObject is a
	 * plain identity check.
	 */
	public class MyPageAdapter extends PagerAdapter{
		public List<Fragment> mListPages;
		public MyPageAdapter(List<Fragment> listPages) {
			mListPages= listPages;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			View view = null;
			// The view to remove is found from the fragment at the position, not from the object
			// argument; any other fragment type leaves view null.
			Fragment fragment= mListPages.get(arg1);
			if (fragment instanceof OrderAllPage) {
				OrderAllPage allPage= (OrderAllPage) fragment;
				view= allPage.getContentView();
			}else if (fragment instanceof OrderUnpayPage) {
				OrderUnpayPage unpayPage= (OrderUnpayPage) fragment;
				view= unpayPage.getContentView();
			}
			((ViewPager) arg0).removeView(view);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// A null list is treated as zero pages.
			return mListPages != null ? mListPages.size() : 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = null;
			Fragment fragment= mListPages.get(arg1);
			if (fragment instanceof OrderAllPage) {
				OrderAllPage allPage= (OrderAllPage) fragment;
				// Runs every time the pager instantiates this position, including when a page is
				// recreated after destroyItem.
				allPage.onActivityCreated(null);//需要调用到Fragment的onActivityCreated方法
				view= allPage.getContentView();
			}else if (fragment instanceof OrderUnpayPage) {
				OrderUnpayPage unpayPage= (OrderUnpayPage) fragment;
				unpayPage.onActivityCreated(null);//需要调用到Fragment的onActivityCreated方法
				view= unpayPage.getContentView();
			}
			((ViewPager) arg0).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backrl:
			finish();
			break;
		case R.id.order_all:
			// Tab clicks take their position from the constants, so the constants must match the
			// page order.
			mCurrentPageIndex = ORDER_ALL;
			setCurrentPage(mCurrentPageIndex);
			setCurrentStatus(mCurrentPageIndex);
			break;
		case R.id.order_unpay:
			mCurrentPageIndex = ORDER_UNPAY;
			setCurrentPage(mCurrentPageIndex);
			setCurrentStatus(mCurrentPageIndex);
			break;
		}
	}

}
