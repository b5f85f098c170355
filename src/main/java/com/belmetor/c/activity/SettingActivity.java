/*
 * Shows the signed-in user's settings: nickname, phone and avatar are read from preferences, and
 * saved addresses are fetched each time the screen resumes. Tapping the avatar row starts one of
 * three image flows: camera capture, a crop-enabled gallery pick before KitKat, or the KitKat
 * document picker. Each flow is chained through onActivityResult by request code until a cropped
 * bitmap is shown and handed to UserIconSetTask. The exit button first asks for confirmation, then
 * starts a logout with the old token and a login with only the device id. On success that login
 * clears the chat, database and WeChat sessions, stores the new token and groupId, and opens
 * ChatActivity.
 */
package com.belmetor.c.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.adapter.AddressAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetAddress;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.common.WXLogin;
import com.belmetor.c.db.DbOpenHelper;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.task.UserIconSetTask;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.PathUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.SelectPictureUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.Utils;
import com.belmetor.c.widget.CircleImageView;
import com.belmetor.c.widget.NoScrollListview;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置界面
 */
public class SettingActivity extends SwipeBackActivity implements OnClickListener, OnItemClickListener{
	/**
	 * 从相册中抽取照片
	 */
	public static final int SELECT_A_PICTURE = 20;
	/**
	 * 4.4以上对图片进行剪切
	 */
	public static final int SET_ALBUM_PICTURE_KITKAT = 40;
	/**
	 * 4.4以上选择照片
	 */
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 50;

	private TextView nickName;
	private TextView phoneNum;
	private LinearLayout addaddress;
	private Context mContext;
	private static final String ACTION_LOGIN_STATUS = "action_login_status";
	/**
	 * Replaced by each successful address fetch; onItemClick indexes into it by list position, so
	 * it must stay the same list the adapter shows.
	 */
	private ArrayList<GetAddress> addressList;
	private NoScrollListview addressListView;
	private AddressAdapter adrAdapter;

	private CircleImageView avator;
	/**
	 * Loading dialog owned by DeviceLoginTask: created in onPreExecute unless one is already
	 * showing, and dismissed in onPostExecute.
	 */
	private Dialog dialog;
	/**
	 * Request codes for the camera and raw-crop steps; they must differ from the public codes 20,
	 * 40 and 50 so the switch in onActivityResult can tell all five results apart.
	 */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * Scratch file shared by the flows: camera capture and both album crops write here, and
	 * onActivityResult decodes it. The raw camera crop does not write here.
	 */
	private static final String TEMP_AVATOR = Environment
			.getExternalStorageDirectory() + "/user_avator.png";

	/**
	 * 4。4 启动 document provider
	 */
	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		// initView must run first because initUserInfo writes into the views it looks up.
		initView();
		initUserInfo();
	}
	
	private void initView(){
		findViewById(R.id.backrl).setOnClickListener(this);
		findViewById(R.id.avator_rl).setOnClickListener(this);
		findViewById(R.id.nick_rl).setOnClickListener(this);

		avator = (CircleImageView)findViewById(R.id.avator);
		nickName = (TextView) findViewById(R.id.nickName);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		addaddress = (LinearLayout) findViewById(R.id.add_address);
		addaddress.setOnClickListener(this);
		findViewById(R.id.exit_btn).setOnClickListener(this);
		addressListView = (NoScrollListview) findViewById(R.id.more_address);
		addressListView.setOnItemClickListener(this);
	}
	
	/**
	 * Each profile value is stored under a key made of the current token followed by a fixed
	 * suffix, so only values saved for this token are shown; a missing value yields an empty
	 * string.
	 */
	private void initUserInfo(){
		String str = PreferenceUtil.getPrefString(this, getToken()+"userNick", "");
		nickName.setText(str);
		String phone = PreferenceUtil.getPrefString(this, getToken()+"phoneNum", "");
		phoneNum.setText(phone);
		String uri = PreferenceUtil.getPrefString(this, getToken()+"userAvator", "");

		// The avatar is loaded only when a URI is stored; otherwise the layout's image stays.
		// RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
		if(!StringUtility.isNullOrEmpty(uri)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.mini_avator_default)
			.showImageOnFail(R.drawable.mini_avator_default).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
			ImageLoader.getInstance().displayImage(uri, avator, options);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		// Profile and addresses are reloaded on every resume, so values written while another
		// screen was on top appear when the user comes back.
		initUserInfo();
		if (checkNetwork()) {
			new GetAddresListTask().execute();
		} else {
			showToast(getString(R.string.network_unavailable));
		}
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.avator_rl:
			if(checkNetwork()){
				getAvatorImage();
			}
			break;
		case R.id.exit_btn:
			// Quick repeated taps are ignored so only one confirmation dialog opens; without a
			// network the user gets a toast and no dialog.
			if (!Utils.isFastDoubleClick()) {
				if (checkNetwork()) {
					dialog();
				} else {
					showToast(getString(R.string.no_net));
					return;
				}
			}
			break;
		case R.id.nick_rl:// 设置昵称
			if (checkNetwork()) {
				Intent intent = new Intent(this,ModifyNickNameActivity.class);
				intent.putExtra("nickName", nickName.getText());
				startActivity(intent);
			}
			break;
		case R.id.add_address:
			if (checkNetwork()) {// 保持网络通畅，才能添加地址
				startActivity(new Intent(mContext, AddAddresActtivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item index 0 launches camera capture. Any other index picks from the album, using the
	 * document picker on KitKat and later and the crop-enabled GET_CONTENT picker before that.
	 */
	private void getAvatorImage() {
		AlertDialog dialog = null;
		if (dialog == null){
			dialog = new AlertDialog.Builder(this)
					.setItems(
							new CharSequence[] {getString(R.string.attach_take_pic),
									getString(R.string.choose_from_phone) },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if(which == 0){
										//camera capture
										choseHeadImageFromCameraCapture();
									}else{
										//crop from photo album
										if(mIsKitKat){
											selectImageUriAfterKikat();
										}else{
											cropImageUri();
										}
									}
									dialog.dismiss();
								}
							}).show();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@TargetApi(19)
	private void selectImageUriAfterKikat() {
		// Only picks an image; the chosen document returns as SELECET_A_PICTURE_AFTER_KIKAT and is
		// cropped in a second step.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
	}
	private void cropImageUri() {
		// Asks the picker to crop to a 1:1 square scaled to 140 by 140 and write it to TEMP_AVATOR
		// instead of returning data, so onActivityResult decodes the file rather than reading the
		// intent.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(TEMP_AVATOR)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, SELECT_A_PICTURE);
	}

	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (PathUtils.hasSdcard()) {
			// Without a card no output file is set; onActivityResult checks the card again and
			// shows a toast instead of cropping.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(TEMP_AVATOR)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	/**
	 * Unlike the other two crops this sets no EXTRA_OUTPUT, so the cropped image comes back as a
	 * URI in the result intent and is read under CODE_RESULT_REQUEST.
	 */
	private void cropRawPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("return-data", false);
		 intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	/**
	 * CROP PHOTO AFTER KITKAT
	 * 
	 * @param uri
	 */
	private void cropImageUriAfterKikat(Uri uri) {
		// Same 140-by-140 square crop as cropImageUri, applied to the file picked through the
		// document picker; the output goes to TEMP_AVATOR and returns as SET_ALBUM_PICTURE_KITKAT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(TEMP_AVATOR)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, SET_ALBUM_PICTURE_KITKAT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step ends the whole chain, so no bitmap is decoded, shown or uploaded.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case SELECT_A_PICTURE:
			if (data != null) {
					// A non-null result only gates this step; the image itself is read back from
					// TEMP_AVATOR, where the crop wrote it.
					final Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,Uri.fromFile(new File(TEMP_AVATOR)));
					// The view update is posted to a Handler on the current thread, while the same
					// bitmap goes straight to UserIconSetTask.
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							avator.setImageBitmap(bitmap);
						}
					});
					new UserIconSetTask(mContext).execute(bitmap);
				}
			break;
		case SET_ALBUM_PICTURE_KITKAT:
			//after crop
			if(data != null){
				final Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,Uri.fromFile(new File(TEMP_AVATOR)));
			
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						avator.setImageBitmap(bitmap);
					}
				});
				new UserIconSetTask(mContext).execute(bitmap);
			}
			break;
		case CODE_CAMERA_REQUEST:
			// Capture wrote to TEMP_AVATOR only when a card was present, so the crop starts from
			// that file; without one the user is told and the chain stops.
			if (PathUtils.hasSdcard()) {
				File tempFile = new File(TEMP_AVATOR);
				cropRawPhoto(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getApplication(), R.string.sd_card_does_not_exist,Toast.LENGTH_LONG).show();
			}
			break;
		case CODE_RESULT_REQUEST:
			if(data != null){
				// The raw crop returns its output URI in the intent data; a missing URI leaves the
				// avatar unchanged.
				Uri uri = data.getData();
				if(uri != null){
					final Bitmap photo = PathUtils.getBitmapFromUri(uri, this);
					new Handler().post(new Runnable() {
						
						@Override
						public void run() {
							avator.setImageBitmap(photo);
						}
					});
					new UserIconSetTask(mContext).execute(photo);
				}
			}
			break;
		case SELECET_A_PICTURE_AFTER_KIKAT:
			if (data != null) {
				// Resolves the document URI to a file path so the crop can be handed a plain file
				// URI.
				String mAlbumPicturePath = SelectPictureUtil.getPath(
					getApplicationContext(), data.getData());
				cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)));
			}
			break;
		}
	}
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(getString(R.string.exit_confirm));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.dismiss();
				// The logout takes the current token and groupId now, before the device login
				// replaces them.
				new DeviceLoginTask().execute();
				new LogoutLoginTask().execute(getToken(), PreferenceUtil.getPrefString(mContext, "groupId", ""));
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Fetches the address list with the current token. A null result shows an API error, a Code
	 * other than 200 shows the server message, and otherwise the list is shown.
	 */
	class GetAddresListTask extends
	AsyncTask<String, Integer, ResponseMessage<ArrayList<GetAddress>>> {
		@Override
		protected ResponseMessage<ArrayList<GetAddress>> doInBackground(String... arg0) {
			return AAPI.getAddressList(getToken(), getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<ArrayList<GetAddress>> result) {
			super.onPostExecute(result);
			if (result == null) {
				showToast(getResources().getString(R.string.api_error));
			}else if (result.Code != 200) {
				showToast(result.Message);
			}else{
				addressList = result.Data;
				// A null or empty list hides the view. The adapter is created on the first
				// non-empty result and refreshed with the new list after that.
				if(addressList!=null && addressList.size()>0){
					addressListView.setVisibility(View.VISIBLE);
					if(adrAdapter==null){
						adrAdapter = new AddressAdapter(mContext, addressList);
						addressListView.setAdapter(adrAdapter);
					}else{
						adrAdapter.refreshList(addressList);
					}
					adrAdapter.notifyDataSetChanged();
				}else{
					addressListView.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Expects params[0] to be the token and params[1] the groupId, as dialog() passes them; the
	 * response is not read.
	 */
	class LogoutLoginTask extends AsyncTask<String, Integer, ResponseMessage<GetUser>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetUser> doInBackground(String... params) {
			return AAPI.Logout(params[0],params[1],getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(final ResponseMessage<GetUser> result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * Logs in again with only the device id; success switches the app to the new session this
	 * login returns.
	 */
	class DeviceLoginTask extends AsyncTask<String, Integer, ResponseMessage<GetUser>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null || !dialog.isShowing()) {
				dialog = loadingDialog("");
			}
		}

		@Override
		protected ResponseMessage<GetUser> doInBackground(String... params) {
			return AAPI.userDeviceLogin(DeviceUtils.getDeviceId(SettingActivity.this),getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(final ResponseMessage<GetUser> result) {
			super.onPostExecute(result);
			if(dialog !=null && dialog.isShowing()){
				dialog.dismiss();
			}

			// On failure the current session and preferences stay as they were, and the user sees
			// the server message, or a system error when no response arrived.
			if (result != null && result.Code == 200) {
				//退出登录
				EMClient.getInstance().logout(true);
				DbOpenHelper.deleteCurDB();

				WXLogin wxlogin = new WXLogin(SettingActivity.this);
				wxlogin.logoutWX();

				//重置登录标识
				PreferenceUtil.setPrefBoolean(mContext, "isShowWelcomeWords", false);
				PreferenceUtil.setPrefBoolean(mContext, "hasShownLoginTemplate", false);
				PreferenceUtil.setSettingLong(mContext, "lastLoginShowTime", 0L);
				PreferenceUtil.setSettingLong(mContext, "isShowOrderPoint", 0L);

				// A 200 response is expected to carry Data with token, groupId, userId and
				// userRefId, all of which are used below.
				PreferenceUtil.setPrefString(mContext, "token", result.Data.token);
				PreferenceUtil.setPrefString(mContext, "groupId", result.Data.groupId);
				PreferenceUtil.setPrefBoolean(mContext, "isLogin", false);
				
				HX_Helper.HXLogin(result.Data.userId, result.Data.userRefId);
				// ChatActivity is opened with ACTION_LOGIN_STATUS and this screen finishes, so
				// Back does not return to the old account's settings.
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.setAction(ACTION_LOGIN_STATUS);
				startActivity(intent);
				finish();
			} else {
				showToast(result == null ? getString(R.string.system_error):result.Message);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// position indexes addressList directly. This holds because the adapter was given the same
		// list and rows map one to one.
		if(addressList!= null){
			Intent intent = new Intent(this, ModifyAddressActivity.class);
			intent.putExtra("address", addressList.get(position));
			startActivity(intent);
		}
	}
}
