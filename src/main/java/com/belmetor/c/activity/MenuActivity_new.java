/*
 * Shows the user's menu screen and switches it between logged-in and logged-out layouts on every
 * resume, using a login flag, nickname and avatar URL read from preferences. Taps open other
 * screens, or start a login-choice screen whose result code picks WeChat or phone login. When
 * logged in, tapping the avatar offers camera or gallery; the chosen image goes through a crop
 * request, and the cropped bitmap is shown in the avatar view and handed to UserIconSetTask. On
 * resume, and only if the network check passes, two AsyncTasks fetch the unpaid-order and
 * usable-coupon counts and show them as badges capped at "99+".
 */
package com.belmetor.c.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCouponCount;
import com.belmetor.c.bean.GetUnpayCount;
import com.belmetor.c.common.WXLogin;
import com.belmetor.c.task.UserIconSetTask;
import com.belmetor.c.utility.PathUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.SelectPictureUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MenuActivity_new extends SwipeBackActivity implements View.OnClickListener{

	/**
	 * File on external storage that passes image data between steps: camera capture writes here,
	 * and both crop requests with an "output" extra write here. The gallery result branches decode
	 * from this file, not from the result intent.
	 */
	private static final String TEMP_AVATOR = Environment.getExternalStorageDirectory() + "/user_avator.png";
	
	/**
	 * Each request code routes one startActivityForResult call to its branch in onActivityResult,
	 * so the values must stay distinct.
	 */
	private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_RESULT = 102;
    private static final int REQUEST_CODE_SELECT_A_PICTURE = 103;
    private static final int REQUEST_CODE_SET_ALBUM_PICTURE_KITKAT = 104;
    private static final int REQUEST_CODE_SELECET_A_PICTURE_AFTER_KIKAT = 105;
    private static final int REQUEST_CODE_CHOOSE_LOGIN = 106;
    
    /**
     * Result codes returned by the login-choice screen. Both differ from RESULT_CANCELED (0), so
     * they get past the early return in onActivityResult.
     */
    private static final int RESULT_CODE_LOGIN_WX = 10;
    private static final int RESULT_CODE_LOGIN_PHONE = 11;
    
    /**
     * Picks the gallery flow. From API 19 on, the document picker runs first and a separate crop
     * follows; earlier versions ask ACTION_GET_CONTENT to pick and crop in a single step.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	private CircleImageView mAvator;
	private TextView mLoginBtn;
	private TextView mNickName;
	private TextView mOrderNum;
	private TextView mCouponNum;
	
	private ImageView mSetting;
	
	/**
	 * Refreshed from preferences in onResume. onClick reads it to decide whether avatar and
	 * nickname taps edit the profile or open login.
	 */
	private boolean isLogin;

	private Context mContext;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_new);
        mContext = this;
        // Must run after setContentView, or findViewById finds no views to bind.
        initView();
        
    }
    
    /**
     * Registers this activity as the click listener for every tappable view, and onClick
     * dispatches by view id. The two count badges are bound but take no clicks.
     */
    private void initView(){
    	findViewById(R.id.back).setOnClickListener(this);
    	mSetting = (ImageView) findViewById(R.id.setting);
    	mSetting.setOnClickListener(this);
    	mAvator = (CircleImageView) findViewById(R.id.avator);
    	mAvator.setOnClickListener(this);
    	mLoginBtn = (TextView) findViewById(R.id.login_btn);
    	mLoginBtn.setOnClickListener(this);
    	mNickName = (TextView) findViewById(R.id.nickName);
    	mNickName.setOnClickListener(this);
    	    	
    	findViewById(R.id.myOrder_rl).setOnClickListener(this);
    	findViewById(R.id.myCollect_rl).setOnClickListener(this);
    	findViewById(R.id.myCoupons_rl).setOnClickListener(this);
    	findViewById(R.id.myEvent_rl).setOnClickListener(this);
    	
    	mOrderNum = (TextView) findViewById(R.id.order_num);
    	mCouponNum = (TextView) findViewById(R.id.coupon_num);
    	    	
    }

    
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    
    @Override
    protected void onResume() {

        MobclickAgent.onResume(this);
        // Read again on each resume so the layout changes after returning from login or settings
        // without the activity being recreated.
        isLogin = PreferenceUtil.getPrefBoolean(this, "isLogin", false);
        if(!isLogin){
        	mSetting.setVisibility(View.GONE);
        	mLoginBtn.setVisibility(View.VISIBLE);
        	mNickName.setVisibility(View.GONE);
        	mAvator.setBackgroundResource(R.drawable.icon_avator);
        	// Clears any avatar loaded while logged in, so the default icon set as background is
        	// not hidden by the old picture after logout.
        	mAvator.setImageDrawable(null);
        }else{
        	mSetting.setVisibility(View.VISIBLE);
        	mLoginBtn.setVisibility(View.GONE);
        	mNickName.setVisibility(View.VISIBLE);
        	setUserInfoFormLocal();
        	
        }
        // When the check fails, no request runs and both badges keep the visibility and text they
        // already had.
        if(checkNetwork()){        	
        	new GetUnpayCountTask().execute();
        	new GetCouponCountTask().execute();        	
        }
        super.onResume();
    }
    
    /**
     * Preference keys are the current token with "userNick" or "userAvator" appended, so a token T
     * reads "TuserNick", keeping each account's values apart. An empty stored nickname is replaced
     * by the not-logged-in string.
     */
    private void setUserInfoFormLocal() {
    	
		String nickName = PreferenceUtil.getPrefString(mContext, getToken() + "userNick", "");
		if(StringUtility.isNullOrEmpty(nickName)) {
			nickName = getString(R.string.user_unlogin_txt);
		}
		mNickName.setText(nickName);
		String url = PreferenceUtil.getPrefString(mContext, getToken() + "userAvator", "");
		// The default icon shows both while loading and on failure. RGB_565 uses 2 bytes per
		// pixel, half of ARGB_8888, which keeps the cached bitmaps smaller.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_avator)  
			.showImageOnFail(R.drawable.icon_avator) 
			.cacheInMemory(true) 
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)	
			.build(); 	
		ImageLoader.getInstance().displayImage(url, mAvator, options);
		
	}

    /**
     * The avatar tap and the login button both open LoginDialogActivity for result when logged
     * out; the nickname tap does nothing unless logged in.
     */
    @Override
    public void onClick(View v) {
    	Intent intent;
    	switch (v.getId()) {
		case R.id.back:
			finish();
			 // Called right after finish so the screen leaves with the slide-right animation
			 // instead of the default transition.
			 overridePendingTransition(0 ,R.anim.base_slide_right_out);
			break;
		case R.id.setting:
			startActivity(new Intent(this,SettingActivity.class));
			break;
		case R.id.avator:
			if(isLogin){				
				getAvatorImage();
			}else{				
				startActivityForResult(new Intent(this, LoginDialogActivity.class), REQUEST_CODE_CHOOSE_LOGIN);
				overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			}
			break;
		case R.id.login_btn:
			startActivityForResult(new Intent(this, LoginDialogActivity.class), REQUEST_CODE_CHOOSE_LOGIN);
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			break;
		case R.id.nickName:
			if(isLogin){
				intent = new Intent(this,ModifyNickNameActivity.class);
				// Passes the text currently shown, which is the not-logged-in placeholder if no
				// nickname was stored.
				intent.putExtra("nickName", mNickName.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.myOrder_rl:
			startActivity(new Intent(this,MyOrderListActivity.class));
			break;
		case R.id.myCollect_rl:
			startActivity(new Intent(this,MyCollectListActivity.class));
			break;
		case R.id.myCoupons_rl:
			startActivity(new Intent(this,MyCouponListActivity.class));
			break;
		case R.id.myEvent_rl:
			startActivity(new Intent(this,MyEventActivity.class));
			break;
		default:
			break;
		}
    }
    
    /**
     * Builds a two-item chooser. Index 0 starts camera capture; any other index starts the gallery
     * flow that matches the platform version. The dialog is dismissed after dispatch.
     */
    private void getAvatorImage(){        	
    	AlertDialog dialog = null;
        if(dialog == null){
			dialog = new AlertDialog.Builder(this)
				.setItems(new CharSequence[] {getString(R.string.attach_take_pic),getString(R.string.choose_from_phone)}, 
						new DialogInterface.OnClickListener(){							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == 0){
									choseHeadImageFromCameraCapture();
								}else{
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
    private void selectImageUriAfterKikat(){
    	// Returns a content URI, not a file. The crop is started later, in the
    	// REQUEST_CODE_SELECET_A_PICTURE_AFTER_KIKAT branch, once that URI has been turned into a
    	// path.
    	Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);  
    	intent.addCategory(Intent.CATEGORY_OPENABLE);  
    	intent.setType("image/*");
    	startActivityForResult(intent,REQUEST_CODE_SELECET_A_PICTURE_AFTER_KIKAT);
    }
    
    /**
     * Asks the picker to crop too: 1:1 aspect, 140x140 output, JPEG. Because "return-data" is
     * false and "output" points at TEMP_AVATOR, the result branch decodes that file rather than
     * reading a bitmap from the intent.
     */
    private void cropImageUri(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 140);  
        intent.putExtra("outputY", 140);  
        intent.putExtra("scale", true);  
        intent.putExtra("return-data", false);  
        intent.putExtra("output", Uri.fromFile(new File(TEMP_AVATOR)));  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection  
        startActivityForResult(intent, REQUEST_CODE_SELECT_A_PICTURE);
    }
        
    private void choseHeadImageFromCameraCapture() {
        // With no SD card, EXTRA_OUTPUT is not set, and the camera result branch shows the
        // missing-card toast instead of cropping.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // check sd card
        if (PathUtils.hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_AVATOR)));
        }
        startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
    }
    
    /**
     * Crops the captured photo to 140x140 at 1:1. It sets no "output" extra, so the
     * REQUEST_CODE_RESULT branch loads the image from the URI in the result intent rather than
     * from TEMP_AVATOR.
     */
    private void cropRawPhoto(Uri uri) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);

		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, REQUEST_CODE_RESULT);
	}
    
    /**
     * Second step of the API 19+ gallery flow: crops the picked file to 140x140 JPEG, writes it
     * into TEMP_AVATOR, and returns under REQUEST_CODE_SET_ALBUM_PICTURE_KITKAT.
     */
    private void cropImageUriAfterKikat(Uri uri) {  

        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/jpeg");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 140);  
        intent.putExtra("outputY", 140);  
        intent.putExtra("scale", true);  
        intent.putExtra("return-data", false);  
        intent.putExtra("output", Uri.fromFile(new File(TEMP_AVATOR)));  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection  
        
        startActivityForResult(intent, REQUEST_CODE_SET_ALBUM_PICTURE_KITKAT);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
    	// A cancel from any request ends here, so dismissing the login chooser or the crop screen
    	// changes nothing.
    	if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {

		case REQUEST_CODE_CAMERA:
			// The capture wrote to TEMP_AVATOR only if an SD card was present, so the same check
			// decides whether there is a file to crop.
			if (PathUtils.hasSdcard()) {
                File tempFile = new File(TEMP_AVATOR);
                cropRawPhoto(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(getApplication(), R.string.sd_card_does_not_exist, Toast.LENGTH_LONG).show();
            }
			break;
		case REQUEST_CODE_RESULT:
			if(intent != null){  
            	Uri uri = intent.getData();  
            	if(uri != null){
            		final Bitmap photo = PathUtils.getBitmapFromUri(uri, this);
            		// onActivityResult runs on the main thread, so this Handler posts to the main
            		// queue; the avatar updates after this call returns, while the upload task
            		// starts at once with the same bitmap.
            		new Handler().post(new Runnable() {
                        
						@Override
                        public void run() {
                        	mAvator.setImageBitmap(photo);
                        }
                    });
            		// 将图片上传
            		new UserIconSetTask(mContext).execute(photo);
            	}
            }
			break;
		case REQUEST_CODE_SELECT_A_PICTURE:
			if (intent != null) {
				// Decodes the crop output from TEMP_AVATOR; the intent is only checked for null,
				// and its data is not read.
				Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,
						Uri.fromFile(new File(TEMP_AVATOR)));
				final Bitmap finalBitmap = bitmap;
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mAvator.setImageBitmap(finalBitmap);
					}
				});
				new UserIconSetTask(mContext).execute(bitmap);
			}
			break;
		case REQUEST_CODE_SET_ALBUM_PICTURE_KITKAT:
			if (intent != null) {
				Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,
						Uri.fromFile(new File(TEMP_AVATOR)));
				final Bitmap finalBitmap = bitmap;
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mAvator.setImageBitmap(finalBitmap);
					}
				});
				new UserIconSetTask(mContext).execute(bitmap);
			}
			
			break;
		case REQUEST_CODE_SELECET_A_PICTURE_AFTER_KIKAT:
			if (intent != null) {
				// Converts the picker's content URI into a file path so the crop step can be given
				// a file URI.
				String mAlbumPicturePath = SelectPictureUtil.getPath(getApplicationContext(), intent.getData());
				cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)));
			}
			break;
		case REQUEST_CODE_CHOOSE_LOGIN:
			// LoginDialogActivity sets this result code to tell which login method the user
			// picked.
			if(resultCode == RESULT_CODE_LOGIN_WX) {
				//微信登录
				WXLogin wx = new WXLogin(this);
				wx.wxLogin();
				
			}else if(resultCode == RESULT_CODE_LOGIN_PHONE) {
				//手机登录
				startActivity(new Intent(this, LoginRegisterActivity.class));
			}
			break;
		default:
			break;
		}
	}
    
	
	/**
	 * Loads the usable-coupon count off the main thread. onPostExecute runs on the UI thread: a
	 * null result shows the generic API error, a Code other than 200 shows the server's Message,
	 * and otherwise the badge is updated.
	 */
	class GetCouponCountTask extends AsyncTask<String, Integer, ResponseMessage<GetCouponCount>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ResponseMessage<GetCouponCount> doInBackground(String... params) {
			// execute() is called with no arguments; the request is built from the activity's
			// token and channel values.
			return AAPI.getCouponCount(getToken(),getChannelVersion_new());
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<GetCouponCount> result) {
			super.onPostExecute(result);
			if(result == null){
				showToast(getResources().getString(R.string.api_error));
				return;
			}else if(result.Code != 200){
				showToast(result.Message);
				return;
			}else{
				// Examples: a count of 0 hides the badge, 7 shows "7", and 150 shows "99+".
				if(result.Data.ticketCanUseCount > 0){
					mCouponNum.setVisibility(View.VISIBLE);
					if(result.Data.ticketCanUseCount > 99){
						mCouponNum.setText("99+");
					}else{
						mCouponNum.setText("" + result.Data.ticketCanUseCount);
					}						
				}else{
					mCouponNum.setVisibility(View.GONE);
				}
			}
		}		
	}
	
	/**
	 * Same flow as the coupon task, applied to the unpaid-order count and the order badge.
	 */
	class GetUnpayCountTask extends AsyncTask<String, Integer, ResponseMessage<GetUnpayCount>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetUnpayCount> doInBackground(String... params) {
			return AAPI.getUnpayCount(getToken(),getChannelVersion_new());
		}
		
		@Override
		protected void onPostExecute(ResponseMessage<GetUnpayCount> result) {
			super.onPostExecute(result);
			if(result == null){
				showToast(getResources().getString(R.string.api_error));
				return;
			}else if(result.Code != 200){
				showToast(result.Message);
				return;
			}else{
				// Examples: a count of 0 hides the badge, 99 shows "99", and 100 shows "99+".
				if(result.Data.unpayCount > 0){
					mOrderNum.setVisibility(View.VISIBLE);
					if(result.Data.unpayCount > 99){
						mOrderNum.setText("99+");
					}else{
						mOrderNum.setText("" + result.Data.unpayCount);
					}							
				}else{
					mOrderNum.setVisibility(View.GONE);
				}
			}
		}		
	}
	
	
}
