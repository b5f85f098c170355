/*
 * Shows the payment choices for one order, whose id comes from the "orderId" intent extra. On
 * start, GetPayTypesTask fetches the title, amount and pay types. When payment is needed, one row
 * is built in code for each recognised pay type; otherwise a confirm button is shown, carrying the
 * type of the first order button. WxPay and AliPay rows request a charge with GetPingChargeTask
 * and open the in-package WXPayEntryActivity with it; CreditCardPay opens CreditCardPayActivity,
 * and SharePay opens ShareToActivity. A returned payment or card result, or a confirmed free
 * order, finishes this screen with a result code for the caller.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetOrderConfirm;
import com.belmetor.c.bean.GetPayType;
import com.belmetor.c.bean.GetPingppPay;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.utility.StringUtility;

import java.util.ArrayList;

public class OrderPayActivity extends SwipeBackActivity implements OnClickListener{
	/**
	 * Holds this activity, set in onCreate, and is used as the Context for every view, resource
	 * and toast built here.
	 */
	private Context mActivity;
	private String mOrderId;
	/**
	 * dialog is used only by GetPayTypesTask; loadingDialog is shared by the confirm and charge
	 * tasks.
	 */
	private Dialog dialog,loadingDialog;
	private TextView mPaymentsDescrib;
	private TextView mPaymentsAmount;
	private TextView mConfirmText;
	private Button mConfirmBtn;
	private LinearLayout mPayTypeRl;
	/**
	 * Set only in the no-payment branch of GetPayTypesTask, which is also where the confirm button
	 * is made visible.
	 */
	private String orderBtnType;
	
	/**
	 * The two request codes tell onActivityResult which screen returned.
	 */
	private static final int REQUEST_CODE_PAYMENT = 101;
	private static final int REQUEST_CODE_CREDITCARD = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		mActivity = this;
		initView();
		initData();
	}
	
	private void initView(){
		mPaymentsDescrib = (TextView) findViewById(R.id.discreb);
		mPaymentsAmount = (TextView) findViewById(R.id.amount_value);
		mConfirmText = (TextView) findViewById(R.id.free_tip);
		
		mConfirmBtn = (Button) findViewById(R.id.button_confirm);
		mConfirmBtn.setOnClickListener(this);
		mPayTypeRl = (LinearLayout) findViewById(R.id.payType_rl);
		findViewById(R.id.backrl).setOnClickListener(this);
	}
	
	private void initData(){
		mOrderId = getIntent().getStringExtra("orderId");
		// With a missing or empty order id no request is made and the screen keeps its layout
		// defaults; the network is checked only once.
		if (!StringUtility.isNullOrEmpty(mOrderId)) {
			if(checkNetwork()){
				new GetPayTypesTask().execute();
			}else{
				showToast(getString(R.string.network_unavailable));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backrl:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.button_confirm:
			// params[0] is the order id and params[1] the button type, as GetOrderConfirmTask
			// reads them.
			new GetOrderConfirmTask().execute(mOrderId,orderBtnType);
			break;
		}
	}
	
	/**
	 * Rows are 50dp tall and appended in the order received. Each has an icon at a 15dp left
	 * margin, text at 60dp, an arrow at the right edge and a 1px line at the bottom. With the 25dp
	 * icon ending at 40dp, the text starts 20dp after it. An unrecognised payType string adds
	 * nothing.
	 */
	private void creatPayView(final GetPayType.Paytype payTypeObj,final GetShare getShare){
		switch (payTypeObj.payType){
			case "WxPay":
				RelativeLayout wxPay_rl = new RelativeLayout(mActivity);
				RelativeLayout.LayoutParams firstItemParams= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,ScreenUtils.Dp2Px(mActivity, 50));
				wxPay_rl.setBackgroundResource(R.drawable.context_menu_item_bg);
				addIconView(wxPay_rl,R.drawable.icon_wxpay);
				addDescribTextView(wxPay_rl,payTypeObj.payTypeDesc);
				addRightArrowView(wxPay_rl);
				addLineView(wxPay_rl);
				mPayTypeRl.addView(wxPay_rl,firstItemParams);
				wxPay_rl.setClickable(true);
				wxPay_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap starts a new charge request, sending the pay type string as the
						// channel.
						new GetPingChargeTask().execute(mOrderId,payTypeObj.payType);
					}
				});
				break;
			case "AliPay":
				RelativeLayout aliPay_rl = new RelativeLayout(mActivity);
				RelativeLayout.LayoutParams aliPayParams= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,ScreenUtils.Dp2Px(mActivity, 50));
				aliPay_rl.setBackgroundResource(R.drawable.context_menu_item_bg);
				addIconView(aliPay_rl,R.drawable.icon_alipay);
				addDescribTextView(aliPay_rl,payTypeObj.payTypeDesc);
				addRightArrowView(aliPay_rl);
				addLineView(aliPay_rl);
				mPayTypeRl.addView(aliPay_rl,aliPayParams);
				aliPay_rl.setClickable(true);
				aliPay_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new GetPingChargeTask().execute(mOrderId,payTypeObj.payType);
					}
				});
				break;
			case "CreditCardPay":
				RelativeLayout CreditCard_rl = new RelativeLayout(mActivity);
				RelativeLayout.LayoutParams CreditCardParams= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,ScreenUtils.Dp2Px(mActivity, 50));
				CreditCard_rl.setBackgroundResource(R.drawable.context_menu_item_bg);
				addIconView(CreditCard_rl,R.drawable.icon_creditcard_pay);
				addDescribTextView(CreditCard_rl,payTypeObj.payTypeDesc);
				addRightArrowView(CreditCard_rl);
				addLineView(CreditCard_rl);
				mPayTypeRl.addView(CreditCard_rl,CreditCardParams);
				// No setClickable call is needed here, since setOnClickListener makes the view
				// clickable.
				CreditCard_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mintent=new Intent(OrderPayActivity.this,CreditCardPayActivity.class);
						mintent.putExtra("orderId", mOrderId);
						startActivityForResult(mintent, REQUEST_CODE_CREDITCARD);
						overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
					}
				});
				break;
			case "SharePay":
				RelativeLayout sharePay_rl = new RelativeLayout(mActivity);
				RelativeLayout.LayoutParams SharePayParams= new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,ScreenUtils.Dp2Px(mActivity, 50));
				sharePay_rl.setBackgroundResource(R.drawable.context_menu_item_bg);
				addIconView(sharePay_rl,R.drawable.icon_getpaid);
				addDescribTextView(sharePay_rl,payTypeObj.payTypeDesc);
				addRightArrowView(sharePay_rl);
				addLineView(sharePay_rl);
				mPayTypeRl.addView(sharePay_rl,SharePayParams);
				sharePay_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// sharePayTemplate may be absent, in which case the tap does nothing; type
						// 0 is sent along with the share object.
						if (getShare != null) {
							int typeShareLink = 0;
							Intent intent = new Intent(OrderPayActivity.this, ShareToActivity.class);
							intent.putExtra("type", typeShareLink);
							intent.putExtra("share", getShare);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
						}
					}
				});
				break;
		}
	}
	
	/**
	 * viewId is a drawable resource id, drawn as a 25dp square, centred vertically, 15dp from the
	 * left.
	 */
	private void addIconView(RelativeLayout parentRl,int viewId){
		ImageView iconWx= new ImageView(mActivity);
		final RelativeLayout.LayoutParams subImageParams= new RelativeLayout.LayoutParams(
				ScreenUtils.Dp2Px(mActivity, 25), 
				ScreenUtils.Dp2Px(mActivity, 25));
		subImageParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		subImageParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 15);
		iconWx.setScaleType(ScaleType.CENTER_CROP);
		iconWx.setLayoutParams(subImageParams);
		iconWx.setBackgroundResource(viewId);
		parentRl.addView(iconWx,subImageParams);
	}
	
	/**
	 * The description stays on one line, is cut with an ellipsis at the end and is sized at 15dip.
	 */
	private void addDescribTextView(RelativeLayout parentRl,String payTypeStr){
		TextView payTypeDescribText= new TextView(mActivity);
		RelativeLayout.LayoutParams subTextParams= new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTextParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		subTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 60);
		payTypeDescribText.setLayoutParams(subTextParams);
		payTypeDescribText.setSingleLine();
		payTypeDescribText.setEllipsize(TextUtils.TruncateAt.END);
		payTypeDescribText.setTextColor(mActivity.getResources().getColor(R.color.payType_color));
		payTypeDescribText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		payTypeDescribText.setText(payTypeStr);
		parentRl.addView(payTypeDescribText,subTextParams);
	}
	
	private void addRightArrowView(RelativeLayout parentRl){
		ImageView rightArrow= new ImageView(mActivity);
		final RelativeLayout.LayoutParams arrowParams= new RelativeLayout.LayoutParams(
				ScreenUtils.Dp2Px(mActivity, 20), 
				ScreenUtils.Dp2Px(mActivity, 20));
		arrowParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		arrowParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 15);
		rightArrow.setScaleType(ScaleType.CENTER_CROP);
		rightArrow.setLayoutParams(arrowParams);
		rightArrow.setBackgroundResource(R.drawable.icon_right_arrow);
		parentRl.addView(rightArrow,arrowParams);
	}
	
	private void addLineView(RelativeLayout parentRl){
		ImageView line= new ImageView(mActivity);
		final RelativeLayout.LayoutParams lineParams= new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,1);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		line.setLayoutParams(lineParams);
		line.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		line.setBackgroundResource(R.drawable.line);
		parentRl.addView(line,lineParams);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result = "";
		String errMsg = "";
		String extraMsg = "";
		// Only OK results are handled; a cancelled payment or card screen leaves this screen open.
		if(resultCode == Activity.RESULT_OK){
			if(REQUEST_CODE_PAYMENT == requestCode){
				result = data.getExtras().getString("pay_result");
				errMsg = data.getExtras().getString("error_msg"); // 错误信息
				if ("wx_app_not_installed".equals(errMsg)) {
					showToast(getString(R.string.wx_not_installed));
				}
				extraMsg = data.getExtras().getString("extra_msg");
				// A non-success pay_result still finishes this screen, but with RESULT_CANCELED so
				// the caller can tell the two apart.
				if ("success".equals(result)) {
					showToast(getString(R.string.credit_card_succeed_txt));
					setResult(Activity.RESULT_OK);
				}else{
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}else if(REQUEST_CODE_CREDITCARD == requestCode){
				// A card result counts as paid whenever its result code is OK; no extras are read.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class GetOrderConfirmTask extends AsyncTask<String, Integer, ResponseMessage<GetOrderConfirm>> {
	
	    @Override    
	    protected void onPreExecute() {
	    	// The first use creates the dialog through loadingDialog(""); later uses only show it
	    	// again if it is hidden.
	    	if (loadingDialog == null) {
				loadingDialog = loadingDialog("");
			}else{
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
	        super.onPreExecute();    
	    }   
	   
	    @Override    
	    protected ResponseMessage<GetOrderConfirm> doInBackground(String... params) {
	        return AAPI.nonRegularOrder(getToken(), params[0],params[1], getChannelVersion_new());    
	    }   
	   
	    @Override    
	    protected void onPostExecute(ResponseMessage<GetOrderConfirm> result) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
	        // A response with data but a code other than 200 dismisses the dialog and leaves the
	        // screen as it is, with no message; only a null result or null Data shows api_error.
	        if (result != null && result.Data != null) {
	            if (200 == result.Code) {
	            	showToast(result.Data.btnResult);
	            	setResult(Activity.RESULT_OK);
	            	finish();
				}
	            super.onPostExecute(result);
	        }else{
	        	Toast.makeText(mActivity, R.string.api_error, Toast.LENGTH_SHORT).show();
	        }
	       
	    } 
	}

	class GetPingChargeTask extends AsyncTask<String, Integer, ResponseMessage<GetPingppPay>> {
	    @Override    
	    protected void onPreExecute() {
	    	if (loadingDialog == null) {
				loadingDialog = loadingDialog("");
			}else{
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
	        super.onPreExecute();    
	    }   
	   
	    @Override    
	    protected ResponseMessage<GetPingppPay> doInBackground(String... params) {
	        return AAPI.userPayPingpp(params[0], params[1], null, getToken(), getChannelVersion_new(), DeviceUtils.getIp(mActivity));
	    }   
	   
	    @Override    
	    protected void onPostExecute(ResponseMessage<GetPingppPay> result) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
	        if (result != null && result.Data != null) {
	            if (200 == result.Code) {
	            	// With code 200 but isPay false, nothing further happens.
	            	if (result.Data.isPay) {
						Intent intent = new Intent();  
				        String packageName = mActivity.getPackageName();  
				        // The component name is built from this app's own package name, so the
				        // intent targets a class inside the app. The charge travels under the
				        // given extra key, and the outcome returns to onActivityResult as
				        // REQUEST_CODE_PAYMENT.
				        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");  
				        intent.setComponent(componentName);  
				        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result.Data.payContent);  
				        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}
				}
	            super.onPostExecute(result);
	        }else{
	        	Toast.makeText(mActivity, R.string.api_error, Toast.LENGTH_SHORT).show();
	        }
	       
	    } 
	}
	
	class GetPayTypesTask extends AsyncTask<String, Integer, ResponseMessage<GetPayType>> {
		@Override
		protected void onPreExecute() {
			// A new dialog is made unless the current one is already showing.
			if (dialog == null || !dialog.isShowing()) {
				dialog = loadingDialog("");
			}
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetPayType> doInBackground(String... params) {
			// The order id comes from the field, not from the task parameters; initData calls
			// execute with none.
			return AAPI.getPayType(getToken(), mOrderId, getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetPayType> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Errors are checked in order: a null result gives the generic api_error, a code other
			// than 200 shows the server's Message, and code 200 with null Data changes nothing.
			if (result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else if (result.Code != 200) {
				showToast(result.Message);
			} else if (result.Data != null) {
				mPaymentsDescrib.setText(result.Data.title);
				mPaymentsAmount.setText(result.Data.amountDesc);

				// Rows are appended to mPayTypeRl without clearing it first; this task starts once
				// per onCreate.
				if(result.Data.needPay){
					mConfirmText.setVisibility(View.GONE);
					mConfirmBtn.setVisibility(View.GONE);
					ArrayList<GetPayType.Paytype> paytypes = result.Data.payTypes;
					if (paytypes != null){
						if(paytypes.size() > 0){
							for (int i = 0;i < paytypes.size();i++){
								creatPayView(paytypes.get(i),result.Data.sharePayTemplate);
							}
						}
					}
				}else{
					// Only the first entry of orderBtn is used; its btnType is what the confirm
					// button later sends.
					orderBtnType = result.Data.orderBtn.get(0).btnType;
					mConfirmText.setText(R.string.order_free_txt);
					mConfirmText.setVisibility(View.VISIBLE);
					mConfirmBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}	

}
