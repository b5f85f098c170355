/*
 * Builds a device log string from the token and two execute arguments, then uploads it in the
 * background; the reply is ignored.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DeviceUtils;

public class LogUploadTask extends AsyncTask<String, String, ResponseMessage<String>> {

	private Context mContext;

	public LogUploadTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected ResponseMessage<String> doInBackground(String... params) {

		// Both params[0] and params[1] must be passed to execute.
		String logStr = DeviceUtils.getLogString(mContext, CommonUtils.getToken(mContext), params[0], params[1]);

		return AAPI.uploadLog(logStr, CommonUtils.getChannelVersion_new(mContext));
	}

	@Override
	protected void onPostExecute(ResponseMessage<String> result) {
		super.onPostExecute(result);
	}

}
