/*
 * Shows one order's details, fetched by the "orderId" intent extra, and drives the actions allowed
 * on it: paying, confirming, choosing a coupon, reordering, dialing the supplier and copying the
 * order code. onCreate binds the views, then initData starts GetOrderDetailTask, whose
 * onPostExecute stores the response in orderDetail and rebuilds every section from it. The click
 * handlers read orderDetail, so they do nothing until a load has succeeded. After a successful
 * payment, confirmation or coupon change, GetOrderDetailTask runs again so the screen shows the
 * server's new state. The detail and coupon tasks share the dialog field, and the confirm task
 * uses loadingDialog.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.bean.GetOrderConfirm;
import com.belmetor.c.bean.GetOrderDetail;
import com.belmetor.c.bean.GetPayBtn;
import com.belmetor.c.task.GetCouponUseableTask;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.utility.StringUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener{
	private Context mContext;
	/**
	 * Loading dialog shared by GetOrderDetailTask and SelectCouponTask. A successful coupon change
	 * leaves it for the chained detail reload to dismiss.
	 */
	private Dialog dialog;
	/**
	 * Separate loading dialog used only by GetOrderConfirmTask.
	 */
	private Dialog loadingDialog;
	/**
	 * Read once from the intent and reused for every reload and coupon request. When it is null,
	 * no request is ever sent.
	 */
	private String orderId;
	
	private ImageView taxi_icon;
	private TextView title_txt;
	private TextView time_txt;
	private TextView price_txt;
	private TextView status_txt;
	private RelativeLayout order_status_rl;
	private TextView status_content;
	private RelativeLayout driver_rl;
	private TextView driver_mobile;
	private LinearLayout remark_ll;
	private TextView coupon_desc_content;
	private RelativeLayout coupon_selecte;
	private TextView price_content;
	private TextView coupon_content;
	private TextView orderId_content;
	private Button btn_reOrder;
	private RelativeLayout pay_rl;
	private DisplayImageOptions orderOptions;
	
	/**
	 * Null until the first successful detail load, and replaced on each reload. A failed reload
	 * keeps the previous value.
	 */
	private GetOrderDetail orderDetail;
	private TextView btn_pay;
	private TextView amount_pay;
	/**
	 * Holds the same list as orderDetail.orderBtn. Only its first entry is used, for the label of
	 * the pay bar.
	 */
	private ArrayList<GetPayBtn> payBtnList;
	
	/**
	 * Broadcast after a payment result and after a successful coupon change. It lets other
	 * components that listen for this action react.
	 */
	private static final String ACTION_PAYMENT_COMPLETE = "action_payment_complete";
	private static final int REQUEST_CODE_COUPON=21;
	private static final int REQUEST_CODE_PAYMENT=101;
	/**
	 * Used by the long-press handler on the order code that is set up in GetOrderDetailTask.
	 */
	private ClipboardManager clipboard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail);
		mContext=this;
		
		// Views must be bound before initData, because the request it starts fills them in when it
		// finishes.
		initView();
		initData();
		
	}


	private void initView() {
		findViewById(R.id.backrl).setOnClickListener(this);
		taxi_icon=(ImageView) findViewById(R.id.taxi_icon);
		title_txt=(TextView) findViewById(R.id.title_txt);
		time_txt=(TextView) findViewById(R.id.time_txt);
		price_txt=(TextView) findViewById(R.id.price_txt);
		status_txt=(TextView) findViewById(R.id.status_txt);
		order_status_rl=(RelativeLayout) findViewById(R.id.order_status_rl);
		status_content=(TextView) findViewById(R.id.status_content);
		driver_rl=(RelativeLayout) findViewById(R.id.driver_rl);
		driver_mobile=(TextView) findViewById(R.id.driver_mobile);
		driver_mobile.setOnClickListener(this);
		remark_ll=(LinearLayout) findViewById(R.id.remark_ll);
		coupon_desc_content=(TextView) findViewById(R.id.coupon_desc_content);
		coupon_selecte=(RelativeLayout) findViewById(R.id.coupon_selecte);
		coupon_selecte.setOnClickListener(this);
		price_content=(TextView) findViewById(R.id.price_content);
		coupon_content=(TextView) findViewById(R.id.coupon_content);
		orderId_content=(TextView) findViewById(R.id.orderId_content);
		btn_reOrder=(Button) findViewById(R.id.btn_reOrder);
		btn_reOrder.setOnClickListener(this);
		pay_rl=(RelativeLayout) findViewById(R.id.pay_rl);
		amount_pay=(TextView) findViewById(R.id.amount_pay);
		btn_pay=(TextView) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		
	}
	
	private void initData() {
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// RGB_565 stores 2 bytes per pixel, where ARGB_8888 uses 4, and it has no alpha. The
		// default type icon shows while the image loads and when it fails.
		orderOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_order_type_default)
		.showImageOnFail(R.drawable.icon_order_type_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		orderId=getIntent().getStringExtra("orderId");
		// With no orderId, no request is made and the views keep their layout defaults.
		if(orderId!=null){
			if (checkNetwork()) {
				new GetOrderDetailTask().execute(orderId);
			} else {
				Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			finish();
			((Activity)mContext).overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.btn_pay:
			if(orderDetail!=null && orderDetail.orderBtn!=null){
				// The action depends only on the first button's btnType. "OrderPay" opens the
				// payment screen and waits for its result. "OrderConfirm" posts the confirmation
				// directly, and any other type does nothing.
				String btnType=orderDetail.orderBtn.get(0).btnType;
				if(!StringUtility.isNullOrEmpty(btnType)){
					if("OrderPay".equals(btnType)){
						Intent intent=new Intent(this, OrderPayActivity.class);
						intent.putExtra("orderId", orderDetail.orderId);
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}else if("OrderConfirm".equals(btnType)){
						new GetOrderConfirmTask().execute(orderDetail.orderId,btnType);
					}
				}
				
			}
			
			break;
		case R.id.driver_mobile:
			if(orderDetail!=null){
				String phone=orderDetail.supplierMobile;
				if (!StringUtility.isNullOrEmpty(phone)) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call itself.
					Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phone));
					startActivity(callIntent);
				}
			}
			
			break;
		case R.id.coupon_selecte:
			// The stored login flag gates the coupon list. A logged-out user only gets a toast.
			if(PreferenceUtil.getPrefBoolean(this, "isLogin", false)){
				if(orderDetail!=null && !StringUtility.isNullOrEmpty(orderId)){
					GetCouponUseableTask task =new GetCouponUseableTask(this,orderId);
					task.execute();
				}
			}else{
				showToast(getString(R.string.coupon_unlogin_cannot_use_txt));
			}
			break;
		case R.id.btn_reOrder:
			if(orderDetail!=null){
				String reOrder=orderDetail.reOrderTemplate;
				if(!StringUtility.isNullOrEmpty(reOrder)){
					// The server-supplied reorder template is handed to ChatActivity, and this
					// screen closes.
					Intent intent=new Intent(this, ChatActivity.class);
					intent.putExtra("reOrder", reOrder);
					startActivity(intent);
					finish();
					((Activity)mContext).overridePendingTransition(0, R.anim.base_slide_right_out);
				}

			}
			
			break;
		default:
			break;
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (REQUEST_CODE_PAYMENT == requestCode) {
				if (checkNetwork()) {
					new GetOrderDetailTask().execute(orderId);
				} else {
					Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				}
				
				// The broadcast is sent even when the reload is skipped for lack of network.
				Intent intent=new Intent(ACTION_PAYMENT_COMPLETE);
				sendBroadcast(intent);
			}else if(REQUEST_CODE_COUPON == requestCode){
				// A coupon result can carry a chosen coupon, the "unuse" flag, or both. A ticketId
				// starts a selection, and the flag starts a second request with a null ticket to
				// clear the coupon.
				GetCoupon couponBean=(GetCoupon) data.getSerializableExtra("coupon");
				if(couponBean!=null){
					String tickId=couponBean.ticketId;
					if(!StringUtility.isNullOrEmpty(tickId)){
						if (checkNetwork()) {
							new SelectCouponTask().execute(orderId,tickId);
						} else {
							Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						}
					}
				}
				if(data.getBooleanExtra("unuse", false)){
					if (checkNetwork()) {
						new SelectCouponTask().execute(orderId,null);
					} else {
						Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	class GetOrderDetailTask extends AsyncTask<String, Integer, ResponseMessage<GetOrderDetail>>{

		@Override
		protected void onPreExecute() {
			
			if(dialog==null){
				dialog=loadingDialog("");
			}
			super.onPreExecute();
		}
		
		@Override
		protected ResponseMessage<GetOrderDetail> doInBackground(String... params) {
			// params[0] is the order id passed to execute().
			return AAPI.userGetOrderDetail(getToken(), params[0], getChannelVersion_new());
			
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<GetOrderDetail> result) {
			super.onPostExecute(result);
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			// On failure the server's Message is shown, or system_error when there is no response.
			// The screen then keeps whatever it showed before.
			if (result == null || result.Code != 200) {
				String s = result == null ? getString(R.string.system_error) : result.Message;
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			orderDetail=result.Data;
			int color=StringUtility.getStatusColor(mContext, orderDetail.orderStatus);
			
			int status=orderDetail.orderStatus;
			// Statuses 30 and 100 use the paid color for the status and for the title, time and
			// price. For any other status, for example 20, the status text takes
			// StringUtility.getStatusColor and the other three use order_detail_color.
			if(30 ==status || 100 ==status){
				color=getResources().getColor(R.color.order_payed_color);
				status_txt.setTextColor(color);
			}else{
				status_txt.setTextColor(color);
				color=getResources().getColor(R.color.order_detail_color);
			}
			
			ImageLoader.getInstance().displayImage(orderDetail.productKindIcon, taxi_icon, orderOptions);
			title_txt.setTextColor(color);
			time_txt.setTextColor(color);
			price_txt.setTextColor(color);
			
			title_txt.setText(orderDetail.title);
			time_txt.setText(StringUtility.formatTimeString(orderDetail.createTime));
			price_txt.setText(orderDetail.amountDesc);
			status_txt.setText(orderDetail.orderStatusDesc);
			
			// Each optional section is shown only when its field is non-empty and hidden
			// otherwise, so a reload also hides sections that no longer apply.
			if(!StringUtility.isNullOrEmpty(orderDetail.subOrderStatusDesc)){
				order_status_rl.setVisibility(View.VISIBLE);
				status_content.setText(orderDetail.subOrderStatusDesc);
			}else{
				order_status_rl.setVisibility(View.GONE);
			}
				
			
			if(!StringUtility.isNullOrEmpty(orderDetail.supplierMobile)){
				driver_rl.setVisibility(View.VISIBLE);
				driver_mobile.setText(orderDetail.supplierMobile);
			}else{
				driver_rl.setVisibility(View.GONE);
			}
			
			if(orderDetail.remarks!=null && orderDetail.remarks.size()>0){
				// Old rows are cleared before rebuilding, so a reload does not repeat the remarks.
				remark_ll.removeAllViewsInLayout();

				// Each remark becomes a horizontal row: its name, then its value 35dp to the
				// right, limited to two lines with an end ellipsis. Rows are 15dp apart.
				for(int i=0;i<orderDetail.remarks.size();i++){
					LinearLayout subRemark= new LinearLayout(mContext);
					LinearLayout.LayoutParams subRemarkParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					subRemarkParams.topMargin = ScreenUtils.Dp2Px(mContext, 15);
					subRemark.setLayoutParams(subRemarkParams);
					subRemark.setOrientation(LinearLayout.HORIZONTAL);
					
					TextView remarkText = new TextView(mContext);
					LinearLayout.LayoutParams remarkTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					remarkText.setLayoutParams(remarkTextParams);
					remarkText.setId(i+1000);
					remarkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					remarkText.setTextColor(getResources().getColor(R.color.order_detail_remark_color));
					remarkText.setText(orderDetail.remarks.get(i).name);
					subRemark.addView(remarkText, remarkTextParams);
					
					
					TextView remarkContentText = new TextView(mContext);
					LinearLayout.LayoutParams remarkContentTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					remarkContentTextParams.leftMargin = ScreenUtils.Dp2Px(mContext, 35);
					remarkContentText.setLayoutParams(remarkTextParams);
					remarkContentText.setId(i+1001);
					remarkContentText.setMaxLines(2);
					remarkContentText.setEllipsize(TextUtils.TruncateAt.END);
					remarkContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					remarkContentText.setTextColor(getResources().getColor(R.color.order_detail_remark_color));
					remarkContentText.setText(orderDetail.remarks.get(i).value);
					subRemark.addView(remarkContentText, remarkContentTextParams);
					
					remark_ll.addView(subRemark, subRemarkParams);
				}
				
				
			}else{
				// A reload without remarks drops the rows of the previous load.
				remark_ll.removeAllViews();
			}
			
			coupon_desc_content.setText(orderDetail.ticketDesc);
			// Only status 20 offers the coupon picker.
			if(20==status){
				coupon_selecte.setVisibility(View.VISIBLE);
			}else{
				coupon_selecte.setVisibility(View.GONE);
			}
			price_content.setText(orderDetail.priceDesc);
			coupon_content.setText(orderDetail.couponDesc);
			
			orderId_content.setText(orderDetail.orderCode);
			orderId_content.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					clipboard.setText(orderDetail.orderCode); 			
					Toast.makeText(mContext, R.string.copyed_completed, Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			
			// A reorderable order shows only the reorder button. Otherwise the pay bar shows the
			// amount and the first server button's label.
			if(orderDetail.supportReOrder){
				btn_reOrder.setVisibility(View.VISIBLE);
				pay_rl.setVisibility(View.GONE);
			}else{
				btn_reOrder.setVisibility(View.GONE);
				payBtnList=orderDetail.orderBtn;
				if(payBtnList!=null && payBtnList.size()>0){
					pay_rl.setVisibility(View.VISIBLE);
					amount_pay.setText(orderDetail.amountDesc);
					btn_pay.setText(payBtnList.get(0).btnDesc);
				}else{
					// A paid or confirmed order has no button left; get(0) would throw on a tap.
					pay_rl.setVisibility(View.GONE);
				}
				
				
			}
		}
		
	}
	
	class GetOrderConfirmTask extends AsyncTask<String, Integer, ResponseMessage<GetOrderConfirm>>{

		@Override
		protected void onPreExecute() {
			if(loadingDialog==null){
				loadingDialog=loadingDialog("");
			}else if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected ResponseMessage<GetOrderConfirm> doInBackground(String... params) {
			// params are the order id and the button type passed from onClick.
			return AAPI.nonRegularOrder(getToken(), params[0], params[1], getChannelVersion_new());
			
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<GetOrderConfirm> result) {
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			// A missing response or missing Data gives the generic API error. A non-200 response
			// that has Data only closes the dialog.
			if (result == null || result.Data==null) {
				Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if(200 ==result.Code && result.Data!=null){
				showToast(result.Data.btnResult);
				// After a confirmation the screen reloads to show the new status. Without network
				// the old state stays.
				if(checkNetwork()){
					new GetOrderDetailTask().execute(orderId);
				}
			}

			super.onPostExecute(result);
		}
		
	}
	
	class SelectCouponTask extends AsyncTask<String, Integer, ResponseMessage<String>>{

		@Override
		protected void onPreExecute() {
			if(dialog==null){
				dialog=loadingDialog("");
			}else if(!dialog.isShowing()){
				dialog.show();
			}
			super.onPreExecute();
		}
		
		@Override
		protected ResponseMessage<String> doInBackground(String... params) {
			// A null params[1] sends a request with no ticket, which the "unuse" path in
			// onActivityResult relies on.
			return AAPI.selectCoupon(getToken(), params[0], params[1], getChannelVersion_new());
			
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<String> result) {
			if (result == null) {
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the detail reload keeps the same dialog open and dismisses it when it
			// finishes. Listeners also get ACTION_PAYMENT_COMPLETE, since the amount to pay may
			// have changed.
			if(200 ==result.Code){
				new GetOrderDetailTask().execute(orderId);
				sendBroadcast(new Intent(ACTION_PAYMENT_COMPLETE));
			}else if(dialog!=null && dialog.isShowing()){
				// no detail reload follows, so close the loading dialog here
				dialog.dismiss();
			}

			super.onPostExecute(result);
		}
		
	}
}
