/*
 * Fetches a description record from the server for the key given as params[0] and caches five of
 * its fields in shared preferences. Failures are only logged, using the server message, or the
 * system error string when there is no reply.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetDescription;
import com.belmetor.c.utility.PreferenceUtil;
import com.umeng.socialize.utils.Log;

public class GetDescriptionTask extends AsyncTask<String, Integer, ResponseMessage<GetDescription>> {

	private Context mContext;
	
	private static final String TAG = "GetDescriptionTask";

	public GetDescriptionTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected ResponseMessage<GetDescription> doInBackground(String... params) {
		// params[0] must be supplied to execute.
		return AAPI.userDescription(params[0]);
	}

	@Override
	protected void onPostExecute(ResponseMessage<GetDescription> result) {
		super.onPostExecute(result);

		if (result == null || result.Code != 200) {
			Log.e(TAG, (result != null ? result.Message : mContext.getString(R.string.system_error)));
		} else {
			// A 200 reply without Data writes nothing, so previously stored values stay as they
			// were.
			if (result.Code == 200 && result.Data != null) {
				PreferenceUtil.setPrefString(mContext, "firstWord", result.Data.firstWord);
				PreferenceUtil.setPrefString(mContext, "loginDesc", result.Data.loginDesc);
				PreferenceUtil.setPrefString(mContext, "title", result.Data.title);
				PreferenceUtil.setPrefString(mContext, "content", result.Data.content);
				PreferenceUtil.setPrefString(mContext, "imageUrl", result.Data.imageUrl);
			}
		}
	}

}
