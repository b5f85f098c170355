/*
 * Deletes a collected item on the server in the background, then, on the UI thread, clears the
 * collected status of the returned entries and shows a success toast. A null reply shows a generic
 * API error, and a non-200 code shows the server's message.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.CommonUtils;

import java.util.ArrayList;

public class CollectDeleteTask extends AsyncTask<String, Integer, ResponseMessage<ArrayList<String>>>{

	private Context mContext;

	public CollectDeleteTask(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ResponseMessage<ArrayList<String>> doInBackground(String... params) {

		// params[0] is required; it is forwarded with the stored token and channel version.
		return AAPI.deleteCollect(CommonUtils.getToken(mContext), params[0], CommonUtils.getChannelVersion_new(mContext));
	}

	@Override
	protected void onPostExecute(ResponseMessage<ArrayList<String>> result) {
		super.onPostExecute(result);

		if (result == null) {
			Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
			return ;
		}

		if (result.Code != 200) {
			Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
			return ;
		}
		
        // An empty or absent Data list ends silently, with no toast.
        if (null != result.Data && result.Data.size() > 0) {

            // 取消链接的收藏状态
            HX_Helper.removeCollectStatus(mContext, result.Data);

            Toast.makeText(mContext, R.string.address_delete_succeed_tip, Toast.LENGTH_SHORT).show();
            return ;

        }
	}

}
