/*
 * Completes a first login by asking for a nickname and, optionally, an avatar. Picking an avatar
 * runs through the camera or a gallery picker, then a square 140x140 crop whose bitmap is shown
 * and uploaded at once by UploadIconTask. Submitting the nickname runs UpdateInfoTask; on success
 * it caches the nickname and hands the nickname, reference token and any picked bitmap to
 * UserInfoCompleteActivtiy before finishing. Both tasks share avatarBitmap, set in
 * onActivityResult, and both cache server results in preferences under keys built from the current
 * token.
 */
package com.belmetor.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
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
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.Utils;
import com.belmetor.c.widget.CircleImageView;
import com.belmetor.c.view.Rotate3dAnimation;

import java.io.File;

public class FirstLoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FirstLoginActivity";
	
	@InjectView(id=R.id.image_back)
	ImageView backButton;
	@InjectView(id=R.id.text_title)
	TextView titleText;
	@InjectView(id=R.id.avator_bg)
	ImageView avatarBg;
	@InjectView(id=R.id.avator)
	CircleImageView avatarView;
	@InjectView(id=R.id.edit_nickName)
	EditText nickNameEdit;
	@InjectView(id=R.id.btn_get)
	Button submitButton;
	@InjectView(id=R.id.scroll)
	ScrollView scrollView;

	private Dialog loadingDialog;
	/**
	 * Reference token forwarded to the next screen; it is read from the extra key spelled
	 * refTOken.
	 */
	private String refToken;


	/**
	 * Main-thread handler used to post the delayed nickname-click runnable.
	 */
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login);
		Injector.injectInto(this);

		// A missing extra becomes an empty string, so the value forwarded in UpdateInfoTask is
		// never null.
		refToken  = getIntent().getStringExtra("refTOken");
		if(refToken ==null){
			refToken ="";
		}

		initViews();
	}

	private void initViews(){
		backButton.setVisibility(View.GONE);
		titleText.setText(R.string.login_complete_info);

		nickNameEdit.setOnClickListener(this);
		nickNameEdit.addTextChangedListener(new NickNameWatcher(this));

		avatarView.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		//默认头像动画
		new Handler().postDelayed(new AvatarAnimationStarter(this),
				800);
	}

	final void startAvatarAnimation() {

		avatarBg.setVisibility(View.VISIBLE);
		// This runs 800 ms after initViews so layout has happened; before layout getWidth and
		// getHeight return 0 and the pivot would be the top-left corner.
		final float centerX = avatarBg.getWidth() / 2.0f;
		final float centerY = avatarBg.getHeight() / 2.0f;

		// 创建3D动画
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 45, centerX, centerY, 0, true);
		// Rotates from 0 to 45 degrees over 500 ms at constant speed around the view's centre; the
		// listener is given the same centre values.
		rotation.setDuration(500);
		rotation.setInterpolator(new LinearInterpolator());

		final AvatarRotateBackListener animationListener = new AvatarRotateBackListener(this, centerX, centerY);
		rotation.setAnimationListener(animationListener);
		// 启动动画
		avatarBg.startAnimation(rotation);
	}



	@Override
    protected void onDestroy()
    {
        super.onDestroy();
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
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.avator:
				showAvatarPicker();
				break;
			case R.id.edit_nickName:
				handler.postDelayed(new NickNameClickRunnable(this), 100);
				break;
			case R.id.btn_get:
				submitNickName();
				break;
			default:
				break;
		}
	}

	private void submitNickName(){
		// Taps inside the fast-double-click window are ignored; network is checked before the
		// nickname, so an offline user sees the network toast even when the field is empty.
		if(!Utils.isFastDoubleClick()){
			if(!checkNetwork()){
				showToast(getString(R.string.no_net));
			}else if(TextUtils.isEmpty(nickNameEdit.getText().toString())){
				showToast(getString(R.string.input_nick_name));
			}
			else{
				new UpdateInfoTask().execute();
			}
		}
	}

	private void showAvatarPicker(){
		// dlg is a fresh local, so every tap builds and shows a new chooser; the listener receives
		// the index of the chosen item, 0 for taking a picture and 1 for choosing from the phone.
		AlertDialog dlg = null;
		if (dlg == null) {
			dlg = new AlertDialog.Builder(this)
					.setItems(
							new CharSequence[] { getString(R.string.attach_take_pic),
									getString(R.string.choose_from_phone) },
							new AvatarSourceListener(this)).show();
		}

		if (!dlg.isShowing()) {
			dlg.show();
		}
	}


	/**
	 * Fixed file on external storage that the camera writes to and the crop step reads back; each
	 * new photo overwrites it.
	 */
	private static final String AVATAR_PATH = Environment
			.getExternalStorageDirectory() + "/user_avator.png";//头像路径

	protected void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AVATAR_PATH)));
		// The result returns in onActivityResult as REQUEST_CAMERA, which then starts the crop on
		// the saved file.
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Left empty so the back key does not close this screen; in this class finish is called only
	 * after a successful nickname update.
	 */
	@Override
	public void onBackPressed(){
	}


	public static final String IMAGE_TYPE = "image/*";
	private static final int REQUEST_CAMERA = 1001;//摄像头
	private static final int REQUEST_GALLERY = 1002;//本地图库
	private final int REQUEST_CROP = 1003;//剪裁图片

	final void pickImage() {
		try {
			// Asks a content picker for one openable image with crop extras for a 1:1, 140x140
			// result returned inline in the data extra.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(IMAGE_TYPE);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 140);
			intent.putExtra("outputY", 140);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			// When no app can handle the request the failure is only logged, and the user sees
			// nothing.
			Log.e("app", e.getMessage(), e);
		}

	}

	private Bitmap avatarBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results fall through, leaving the current avatar unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case REQUEST_CAMERA:
					// The camera result carries no bitmap; the photo is read back from AVATAR_PATH
					// and sent to the crop activity with the same square 140x140 settings, and its
					// result returns as REQUEST_CROP.
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(Uri.fromFile(new File(AVATAR_PATH)), IMAGE_TYPE);
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 140);
					intent.putExtra("outputY", 140);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_CROP);//直接进行图片裁决
					break;
				case REQUEST_CROP://相机照片裁剪后返回
				case REQUEST_GALLERY://相册照片裁剪后返回
					//显示上传的图片
					Bitmap picked = data.getParcelableExtra("data");
					// When no bitmap comes back, the view and the stored bitmap keep the last pick
					// and nothing is uploaded.
					if (picked != null) {
						avatarBitmap = picked;
						avatarView.setImageBitmap(avatarBitmap);

						new UploadIconTask().execute();
					}
					break;
			}
		}
	}

	//后台上传图像
	class UploadIconTask extends AsyncTask<String, Void, ResponseMessage<GetUserDetail>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
			// avatarBitmap is read on the worker thread; onActivityResult set it just before
			// execute.
			return AAPI.User_UserIconSet(getToken(), avatarBitmap, getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<GetUserDetail> rm) {
			super.onPostExecute(rm);
			if(rm==null){
				showToast(getResources().getString(R.string.api_error));
			}else if(rm.Code != 200) {
				showToast(rm.Message);
			}else{
				//更新到本地缓存
				PreferenceUtil.setPrefString(FirstLoginActivity.this, getToken() + "userAvator", rm.Data.icon);
				// Flags the main index screen to reload; the returned icon was cached just above
				// under the token followed by userAvator.
				MainIndexActivity.needRefresh = true;

				showToast(getString(R.string.upload_succed));
			}
		}
	}


	class UpdateInfoTask extends AsyncTask<String, Void, ResponseMessage<GetUserDetail>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is created only when none is showing, so quick re-submits do not stack
			// dialogs.
			if(loadingDialog == null || !loadingDialog.isShowing()) {
				loadingDialog = loadingDialog("");
			}
		}

		@Override
		protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
			// The nickname is taken from the field when the background work runs, not when the
			// button was tapped.
			return AAPI.User_UserInfoSet(getToken(), nickNameEdit.getText().toString(), getChannelVersion_new());
		}

		protected void onPostExecute(ResponseMessage<GetUserDetail> rm) {
			super.onPostExecute(rm);
			// The dialog is closed before the result is checked, so it goes away on error and
			// success alike.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			if(rm==null){
				showToast(getResources().getString(R.string.api_error));
			}else if(rm.Code != 200) {
				showToast(rm.Message);
			}else{
				//更新到本地缓存
                PreferenceUtil.setPrefString(FirstLoginActivity.this, getToken() + "userNick", rm.Data.nickName);
				// Flags MyInfoActivity to reload; the returned nickname was cached just above
				// under the token followed by userNick.
				MyInfoActivity.needLoadInfo = true;

				//跳转
				Intent intent = new Intent(FirstLoginActivity.this, UserInfoCompleteActivtiy.class);
				intent.putExtra("nickName", nickNameEdit.getText().toString());
				intent.putExtra("refTOken", refToken);
				// The bitmap extra is added only when an avatar was picked, so the next screen may
				// receive none.
				if(avatarBitmap!=null){
					intent.putExtra("bitmap", avatarBitmap);
				}
				startActivity(intent);
				// Finishing removes this screen from the back stack, so going back from the next
				// screen does not return here.
				finish();
			}
		}
	}

}
