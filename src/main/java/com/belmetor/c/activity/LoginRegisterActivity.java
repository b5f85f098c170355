/*
 * Signs a user in with phone number and verification code, with a slideshow above the form.
 * SendVerifyCodeTask requests a code, and startCountdown schedules a timer task once per second.
 * LoginTask stores the returned token, group id and login flag, clears the local database and
 * switches the chat session to the new account, then LoadUserInfoTask fetches the profile. On
 * success, existing users trigger a history import carrying the previous token and open the chat
 * screen, while new users go to profile completion with suggested nicknames; one loading dialog
 * spans both tasks.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.db.DbOpenHelper;
import com.belmetor.c.fragment.CenterFragment;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.task.GetUserInfoTask;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.view.SlideShowView;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Login by phone number and verification code. The same call registers unknown numbers and reports
 * this through isNewUser.
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginRegisterActivity";

	// 导入历史记录的广播
	private static final String IMPORT_ACTION = "import_history_action";
	private static final String ACTION_LOGIN_STATUS = "action_login_status";
	
	@InjectView(id=R.id.image_back)
	ImageView backButton;
	@InjectView(id=R.id.text_title)
	TextView titleText;
	@InjectView(id=R.id.edit_phone)
	EditText phoneEdit;
	@InjectView(id=R.id.edit_verify)
	EditText verifyEdit;
	@InjectView(id=R.id.text_verifycode)
	TextView verifyCodeButton;
	@InjectView(id=R.id.button_login)
	Button loginButton;
	@InjectView(id=R.id.sliceView)
	SlideShowView slideShowView;
	@InjectView(id=R.id.scroll)
	ScrollView scrollView;

	private boolean isNewUser; // 用于判断是新注册的用户，还是已有账号登录的用户
	private ArrayList<String> nickList; // 新用户的推荐昵称
	/**
	 * Length of the resend countdown in seconds; static but not final.
	 */
	static int COUNTDOWN_SECONDS = 60;
	Timer countdownTimer;
	/**
	 * Wall-clock millis at which the current countdown began, set in startCountdown.
	 */
	long startTime;
	boolean countingDown;
	private String savedToken;
	
	private Dialog loadingDialog;
	
	/**
	 * Activity reference kept for tasks and helpers that need a Context.
	 */
	private Context context;
	private Handler handler = new Handler();
	
	private ArrayList<Integer> slideImages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Injector.injectInto(this);
		context = this;
		
		titleText.setText(R.string.login);
		
		slideImages = new ArrayList<Integer>();
		slideImages.add(R.drawable.slide_1);
		slideImages.add(R.drawable.slide_2);
		slideImages.add(R.drawable.slide_3);
		slideShowView.setData(this, slideImages);
		backButton.setOnClickListener(new LoginBackListener(this));
		
		countingDown = false;
		verifyCodeButton.setTextColor(getResources().getColor(R.color.login_un_color));
		phoneEdit.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		verifyEdit.setOnClickListener(this);
		verifyEdit.addTextChangedListener(new VerifyCodeTextWatcher(this));
		verifyCodeButton.setOnClickListener(new SendVerifyCodeListener(this));
		loginButton.setOnClickListener(new LoginClickListener(this));
	}



	Runnable countdownRunnable = new CountdownRunnable(this);
	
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

	/**
	 * 开始计时
	 */
	final void startCountdown() {
		countdownTimer = new Timer();
		startTime = System.currentTimeMillis();
		// The first run is immediate (delay 0), then every 1000 ms; each call creates a new Timer.
		countdownTimer.schedule(new CountdownTask(this), 0,
				1000);
	}

	
	class SendVerifyCodeTask extends AsyncTask<String, Void, ResponseMessage<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<String> doInBackground(String... params) {
			// params[0] is the phone number passed to execute().
			return AAPI.User_VerifyCodeSend(params[0], getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<String> rm) {
			super.onPostExecute(rm);
			// Keeps the keyboard hidden once the request returns; the server's message is shown
			// for success and failure alike, and only a null response shows the generic error.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if(rm==null){
				showToast(getResources().getString(R.string.api_error));
			}else{
				showToast(rm.Message);
			}
		}
	}
	class LoginTask extends AsyncTask<String, Void, ResponseMessage<GetUser>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A showing dialog is reused instead of stacking another.
			if(loadingDialog == null || !loadingDialog.isShowing()){
				loadingDialog = loadingDialog("");
			}
		}

		@Override
		protected ResponseMessage<GetUser> doInBackground(String... params) {
			// Phone and code are read from the fields on the worker thread; the fifth argument is
			// passed as null.
			return AAPI.User_Login_Register(getToken(), DeviceUtils.getDeviceId(context), phoneEdit.getText().toString(), verifyEdit.getText().toString(), null, getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<GetUser> lm) {
			super.onPostExecute(lm);
			// Every failure path closes the dialog here; on success it stays open until
			// LoadUserInfoTask finishes.
			if(lm==null){
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				showToast(getResources().getString(R.string.api_error));
			}else if(lm.Code != 200) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				showToast(lm.Message);
			}else if(lm.Code == 200){

				// The previous token must be read before the token is overwritten. It is passed on
				// as savedToken in the import broadcast.
				savedToken = getToken();

				PreferenceUtil.setPrefString(context, "token", lm.Data.token);
				PreferenceUtil.setPrefString(context, "groupId", lm.Data.groupId);
				PreferenceUtil.setPrefBoolean(context, "isLogin", true);

				// 删除本地数据库
				DbOpenHelper.deleteCurDB();
				//环信: the device user's session ends before the account's begins
				EMClient.getInstance().logout(true);
				HX_Helper.HXLogin(lm.Data.userId, lm.Data.userRefId);

				CenterFragment.loggedIn = true;

				// Both values are kept in fields because LoadUserInfoTask picks the next screen
				// from them after its own request completes.
				isNewUser = lm.Data.isNewUser;
				nickList = lm.Data.nickList;
				// 获取用户信息
				new LoadUserInfoTask().execute();
			}
		}
	}

	class LoadUserInfoTask extends GetUserInfoTask {

		// Created only after the new token was stored by LoginTask.
		LoadUserInfoTask() {
			super(context, null);
		}

		protected void onPostExecute(ResponseMessage<GetUserDetail> lm) {
			// GetUserInfoTask stores the avatar, nickname and phone, or shows the error.
			super.onPostExecute(lm);
			// On failure nothing else happens, so this activity stays open for another try and
			// only the dialog is closed below.
			if (lm != null && lm.Code == 200) {
				MainIndexActivity.needRefresh = true;


				if(!isNewUser){
					// 需要刷新首页
					MainIndexActivity.needRefresh = true;

					//需要导入历史记录
					Intent intent = new Intent(IMPORT_ACTION);
					intent.putExtra(IMPORT_ACTION, savedToken);
					// setPackage limits delivery to receivers in this app; the extra's key is the
					// same string as the action.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);

					Intent chat = new Intent(context, ChatActivity.class);
					chat.setAction(ACTION_LOGIN_STATUS);
					startActivity(chat);
				}
				else{
					Intent intent = new Intent(context, UserInfoCompleteActivity.class);
					intent.putStringArrayListExtra("nickList", nickList);

					startActivity(intent);

				}

				// Both branches finish the login screen, so back from the next screen does not
				// return to it.
				LoginRegisterActivity.this.finish();

			}

			// Runs on success and failure, closing the dialog that LoginTask left open.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on either text field posts the runnable 100 ms later on the shared handler.
		handler.postDelayed(new DelayedScrollRunnable(this), 100);
	}
}
