// Stand-in for the Ping++ payment screen (WeChat Pay / Alipay), which the app opens under its own
// package as .wxapi.WXPayEntryActivity. No payment channel can be had here: it answers "cancel"
// (unpaid) unless a test has called setPaid(true); then it reports the charge paid to the charge's
// notify_url, as the payment service would, and answers "success".
package com.belmetor.c.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WXPayEntryActivity extends Activity {

	private static volatile boolean sPaid;

	/** Test switch: true makes the following payments succeed. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		if (!sPaid) {
			answer("cancel", "user_cancelled");
			return;
		}
		new Thread() {
			public void run() {
				final boolean reported = report(charge);
				runOnUiThread(new Runnable() {
					public void run() {
						answer(reported ? "success" : "fail", reported ? "" : "charge_report_failed");
					}
				});
			}
		}.start();
	}

	/** Posts {"chargeId": id} to the charge's notify_url; true when the server answers Code 200. */
	private static boolean report(String charge) {
		try {
			JSONObject chargeObj = JSON.parseObject(charge);
			JSONObject body = new JSONObject();
			body.put("chargeId", chargeObj.getString("id"));
			HttpURLConnection conn = (HttpURLConnection) new URL(chargeObj.getString("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
			out.close();
			JSONObject reply = JSON.parseObject(conn.getInputStream(), JSONObject.class);
			conn.disconnect();
			return reply.getIntValue("Code") == 200;
		} catch (Exception e) {
			return false;
		}
	}

	/** The result the caller reads: pay_result, error_msg and extra_msg. */
	private void answer(String payResult, String errorMsg) {
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", "");
		setResult(RESULT_OK, data);
		finish();
	}
}
