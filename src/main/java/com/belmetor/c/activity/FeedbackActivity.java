/*
 * Shows the user's feedback thread in a list and lets them send new messages. onCreate attaches an
 * empty adapter and starts LoadFeedbackTask, which fetches the list with the stored token and
 * channel version and then scrolls to the newest entry. SendFeedbackTask posts one message, clears
 * the input and starts a fresh LoadFeedbackTask, so the shown list is always rebuilt from the
 * server's reply rather than appended locally.
 */
package com.belmetor.c.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.adapter.FeedbackAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.model.WK_Feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
	private static final String TAG = "FeedbackActivity";
	
	@InjectView(id=R.id.image_back)
	ImageView backButton;
	@InjectView(id=R.id.text_title)
	TextView titleText;
	
	@InjectView(id=R.id.mListView)
	ListView listView;
	@InjectView(id=R.id.mBtnSend)
	Button sendButton;
	@InjectView(id=R.id.mEditTextContent)
	EditText contentEdit;
	
	private FeedbackAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Injector.injectInto(this);
		titleText.setText(R.string.feedback);

		backButton.setOnClickListener(new FeedbackBackListener(this));
		sendButton.setOnClickListener(new FeedbackSendListener(this));
		
		//不自动弹出键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		adapter = new FeedbackAdapter(this);
		listView.setAdapter(adapter);
		
		new LoadFeedbackTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		com.umeng.analytics.MobclickAgent.onPageStart( TAG );
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		com.umeng.analytics.MobclickAgent.onPageEnd( TAG );
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	class LoadFeedbackTask extends AsyncTask<Void, Void, ResponseMessage<List<WK_Feedback>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<List<WK_Feedback>> doInBackground(Void... params) {
			return AAPI.User_FeedbackList(getToken(), getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<List<WK_Feedback>> rm) {
			super.onPostExecute(rm);
			List<WK_Feedback> list = new ArrayList<WK_Feedback>();
			// A null response or null Data falls back to the empty list created above, so the
			// adapter is never handed null.
			if (rm != null && rm.Data != null) {
				list = rm.Data;
			}
			adapter.load(list);
			// Selects the last row so the newest message is in view; with 5 items this is position
			// 4.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	class SendFeedbackTask extends AsyncTask<String, Void, ResponseMessage<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<String> doInBackground(String... params) {
			// params[0] is the message text passed to execute(); the response is not checked, so
			// the field is cleared and the list reloaded whether or not the send succeeded.
			return AAPI.User_Feedback(getToken(), params[0], getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<String> rm) {
			super.onPostExecute(rm);
			contentEdit.setText("");
			new LoadFeedbackTask().execute();
		}
	}
}
