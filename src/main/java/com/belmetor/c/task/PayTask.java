/*
 * Requests payment data for the identifier passed as params[0] while a loading dialog is shown,
 * then starts a payment activity with the returned payment content. The dialog is created in
 * onPreExecute and dismissed before the reply is checked, so it closes on every outcome. A null
 * reply or a non-200 code ends in a toast.
 */
package com.belmetor.c.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetPingppPay;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DialogUtil;

public class PayTask extends AsyncTask<String, Integer, ResponseMessage<GetPingppPay>> {

	private Context mContext;

	private Dialog loadingDialog;
	
	private static final int REQUEST_CODE_PAYMENT = 101;

	public PayTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = DialogUtil.loadingDialog(mContext, "");
		super.onPreExecute();
	}

	@Override
	protected ResponseMessage<GetPingppPay> doInBackground(String... params) {

		return AAPI.userPayMerge(CommonUtils.getToken(mContext), params[0], CommonUtils.getChannelVersion_new(mContext));
	}

	@Override
	protected void onPostExecute(ResponseMessage<GetPingppPay> result) {
		super.onPostExecute(result);

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (result == null) {
			Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
			return;
		}

		if (result.Code != 200) {
			Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		String packageName = mContext.getPackageName();
		// The target activity is addressed by class name inside this app's own package, so no
		// intent filter is needed.
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		// The context passed in must be an Activity, since the payment screen is started for a
		// result with request code 101.
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result.Data.payContent);
		((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

}
