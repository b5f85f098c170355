/*
 * Base activity for the app's screens. Each instance is added to the application-wide activity
 * registry and registered as a chat-client connection listener in onCreate, and both are undone in
 * onDestroy. Every time the activity starts while the chat client reports no connection, it
 * triggers a chat login. Subclasses get shared helpers: a toast, a blocking loading dialog, token
 * and channel-version lookups, a package-wide preferences file and a network check. Disconnect
 * callbacks are moved to the UI thread, where only the logged-in-elsewhere code leads to a logout
 * screen.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.app.WApplication;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.CommonUtils;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.NetUtils;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity implements EMConnectionListener{
	
	/**
	 * 展位dialog
	 */
	private Dialog dialog;
	/**
	 * Reassigned on every checkNetwork call rather than cached once.
	 */
	private ConnectivityManager connManger;
	
	private static final String ACTION_LOGIN_STATUS = "action_login_status";
	
	public void showToast(String info) {
		Toast toast = Toast.makeText(this , info, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WApplication.addActivity(this);
		// Paired with removeConnectionListener in onDestroy; without that removal the chat client
		// would keep calling back into a destroyed activity.
		EMClient.getInstance().addConnectionListener(this);
	}
	
	@Override
	protected void onStart() {
		// 如果聊天服务器未连接
		if(!EMClient.getInstance().isConnected()){
			// Runs before super.onStart(), so a login attempt is made on every start while
			// disconnected, not only the first.
			HX_Helper.HXLogin(null, null);
		}
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMClient.getInstance().removeConnectionListener(this);
		WApplication.finishActivity(this);
	}
	
	/**
	 * 加载提示框
	 * @param msg 提示文字
	 * @return 已显示的对话框
	 */
	public Dialog loadingDialog(String msg) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_loading);// 加载布局
		ImageView loadingImage = (ImageView) view.findViewById(R.id.image_loading);
		TextView tipTextView = (TextView) view.findViewById(R.id.text_loading);// 提示文字
		// 加载动画
		Animation loadingAnimation = AnimationUtils
				.loadAnimation(this, R.anim.loading_animation);
		// 使用ImageView显示动画
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		loadingDialog.show();
		return loadingDialog;
	}
	
	public String getChannelVersion_new() {
		return CommonUtils.getChannelVersion_new(this);
	}
	
	public String getToken(){
		return CommonUtils.getToken(this);
	}
	
	/**
	 * Uses the package name as the file name, so every activity built on this class reads and
	 * writes the same private preferences file.
	 */
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * 检查网络
	 * 
	 * @return true有网络，false没网络
	 */
	public boolean checkNetwork() {
		connManger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable = false;
		if (connManger == null) {
			return isNetworkAvailable;
		} else {
			NetworkInfo info = connManger.getActiveNetworkInfo();
			isNetworkAvailable = (info != null && (info.isConnected()) && (info
					.getState() == NetworkInfo.State.CONNECTED));
			return isNetworkAvailable;
		}
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected(final int error) {
		// Posted to the UI thread so the foreground check and startActivity run on the main thread
		// whichever thread delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (error == 207) {
					// 帐号已经被移除

				} else if (error == 206) {
					// 帐号在其他设备登陆
					if(EasyUtils.isAppRunningForeground(BaseActivity.this)){
						startActivity(new Intent(BaseActivity.this, LogoutDialogActivity.class));
					}
				} else {
					if (NetUtils.hasNetwork(BaseActivity.this))
						;
					// 连接不到聊天服务器
					else
						;
					// 当前网络不可用
				}
			}
		});
	}
}
