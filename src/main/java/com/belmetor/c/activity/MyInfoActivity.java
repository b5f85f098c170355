/*
 * Shows the signed-in user's profile (nickname, phone, chat count, avatar) and lets the user edit
 * the nickname, replace the avatar, or sign out to a device login. The static needLoadInfo flag is
 * set in onCreate and before opening the nickname editor, and onResume consumes it to run
 * UserInfoTask once. An avatar change goes from openGallery to onActivityResult, which keeps the
 * returned bitmap in avatarBitmap for UploadIconTask to send. Successful loads and uploads cache
 * the avatar and nickname under token-prefixed preference keys and set
 * MainIndexActivity.needRefresh. The exit dialog runs DeviceLoginTask; on success it replaces the
 * stored token and group, switches the chat login and finishes.
 */
package com.belmetor.c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.fragment.CenterFragment;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * @ClassName: MyInfoActivity
 * @Description: 个人详细信息界面
 */
public class MyInfoActivity extends BaseActivity {
  @InjectView(id = R.id.image_back)
  ImageView backImage;
  @InjectView(id = R.id.text_title)
  TextView titleText;
  @InjectView(id = R.id.image_icon)
  CircleImageView iconImage;
  @InjectView(id = R.id.text_nick)
  TextView nickText;
  @InjectView(id = R.id.text_phone)
  TextView phoneText;
  @InjectView(id = R.id.text_number)
  TextView numberText;
  @InjectView(id = R.id.exit_rl)
  RelativeLayout exitLayout;
  AlertDialog alertDialog;
  /**
   * Shared across UserInfoTask runs so that overlapping loads reuse one visible dialog; each run
   * dismisses it in onUserInfoResult.
   */
  private Dialog loadingDialog;
  /**
   * Set on the main thread in onActivityResult before UploadIconTask starts, and read by that
   * task's background request.
   */
  private Bitmap avatarBitmap;

  private static final String TAG = "MyInfoActivity";
  /**
   * startCamera passes REQUEST_CAMERA_RESULT, which has the same value, so its result is handled
   * by the REQUEST_CAMERA case in onActivityResult.
   */
  private static final int REQUEST_CAMERA = 1001;
  private static final int REQUEST_CAMERA_RESULT = 1001;
  /**
   * Has the same value as REQUEST_PICK_LEGACY; onActivityResult switches on this name.
   */
  private static final int REQUEST_GALLERY = 1002;
  private static final int REQUEST_PICK_LEGACY = 1002;
  private final int REQUEST_CROP = 1003;
  public final static String IMAGE_MIME_TYPE = "image/*";
  /**
   * Static, so another screen's lifecycle can leave it set; onResume clears it before loading.
   */
  public static boolean needLoadInfo = false;
  /**
   * Resolved once at class load. startCamera has the camera write its photo to this file, and the
   * crop step reads it back.
   */
  private static final String AVATAR_PATH = Environment.getExternalStorageDirectory()
      + "/user_avator.png";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_myinfo);
    Injector.injectInto(this);
    titleText.setText(R.string.my_info);
    backImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    exitLayout.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        showExitDialog();
      }
    });
    nickText.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Set before leaving, so onResume reloads the profile when the nickname editor returns.
        needLoadInfo = true;
        startActivity(new Intent(MyInfoActivity.this, ModifyNickNameActivity.class).putExtra("nickName", nickText.getText().toString()));
      }
    });
    iconImage.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        openGallery();
      }
    });
    // Makes the first onResume load the profile.
    needLoadInfo = true;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(this);
    if (needLoadInfo) {
      // Cleared before the task starts, so a later resume does not start a second load unless
      // something sets the flag again.
      needLoadInfo = false;
      new UserInfoTask().execute();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG); 
    MobclickAgent.onPause(this);
  }
  
  final void showExitDialog(){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.prompt);
      builder.setMessage(getString(R.string.exit_confirm));
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
          new DeviceLoginTask().execute();
        }
      });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          
        }
      });
      builder.create().show();
  }
  
  class DeviceLoginTask extends AsyncTask<String, Void, ResponseMessage<GetUser>> {
    private Dialog progressDialog;
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Kept per task and dismissed at the end of onLoginResult on both the success and the
      // failure path.
      progressDialog = loadingDialog("");
    }

    @Override
    protected ResponseMessage<GetUser> doInBackground(String... params) {
      return requestDeviceLogin(params);
    }

    @Override
    protected void onPostExecute(ResponseMessage<GetUser> responseMessage) {
      onLoginResult(responseMessage);
    }

    protected ResponseMessage<GetUser> requestDeviceLogin(String... params) {
      // This login uses the device id and channel version, not the current account token.
      return AAPI.userDeviceLogin(DeviceUtils.getDeviceId(MyInfoActivity.this), getChannelVersion_new());
    }
    
    protected void onLoginResult(ResponseMessage<GetUser> response) {
      super.onPostExecute(response);
      // Only a non-null response with Code 200 counts as success; anything else toasts and keeps
      // the screen open.
      if (response != null && response.Code == 200) {
        // Flags CenterFragment that the login state has changed.
        CenterFragment.loginChanged = true;
        PreferenceUtil.setPrefBoolean(MyInfoActivity.this, "isLogin", false);
        // These keys are built from the current token before the token preference is replaced
        // below, so they clear the avatar and nickname cached for the account being left.
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userAvator", "");
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userNick", "");
        PreferenceUtil.setPrefString(MyInfoActivity.this, "token", response.Data.token);
        PreferenceUtil.setPrefString(MyInfoActivity.this, "groupId", response.Data.groupId);
        // the account's chat session ends before the device's begins
        EMClient.getInstance().logout(true);
        HX_Helper.HXLogin(response.Data.userId, response.Data.userRefId);
        finish();
      }
      else {
        // A null response gets the generic system_error text; otherwise the server's Message is
        // shown.
        showToast(response == null ? getString(R.string.system_error) : response.Message);
      }
      progressDialog.dismiss();
    }
  }
  
  
  /**
   * 
   * @ClassName: UserInfoTask
   * @Description: 获取用户详细信息
   */
  class UserInfoTask extends AsyncTask<String, Void, ResponseMessage<GetUserDetail>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // A new dialog for each load unless one is still showing.
      if (loadingDialog == null || !loadingDialog.isShowing()) loadingDialog = loadingDialog("");
    }

    @Override
    protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
      return requestUserInfo(params);
    }

    @Override
    protected void onPostExecute(ResponseMessage<GetUserDetail> responseMessage) {
      onUserInfoResult(responseMessage);
    }

    protected ResponseMessage<GetUserDetail> requestUserInfo(String... params) {
      // Fetches the profile for the stored token.
      return AAPI.getUserInfo(getToken(), getChannelVersion_new());
    }

    protected void onUserInfoResult(ResponseMessage<GetUserDetail> response) {
      super.onPostExecute(response);
      // A null response means the request produced nothing and shows api_error; a non-200 code
      // shows the server's message; only code 200 fills the views.
      if (response == null) {
        showToast(getResources().getString(R.string.api_error));
      }
      else if (response.Code != 200) {
        showToast(response.Message);
      }
      else {
        nickText.setText(response.Data.nickName);
        // The count is concatenated with the times string; for example, chatCount 3 shows as "3"
        // followed by that text.
        numberText.setText(response.Data.chatCount + getString(R.string.times));
        phoneText.setText(response.Data.phone);
        // The same placeholder shows while loading and on failure; RGB_565 stores each pixel in
        // two bytes instead of four, with no alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mini_avatar_shadow)
            .showImageOnFail(R.drawable.mini_avatar_shadow).cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(response.Data.icon, iconImage, options);
        // Cached under token-prefixed keys, then needRefresh makes MainIndexActivity reload its
        // left menu on its next resume.
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userAvator", response.Data.icon);
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userNick", response.Data.nickName);
        MainIndexActivity.needRefresh = true;
      }
      // The dialog is dismissed whichever branch ran.
      if(loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }
  }
  
  // 打开摄像头
  protected void startCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // The camera writes the full photo to AVATAR_PATH instead of returning it in the result.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AVATAR_PATH)));
    startActivityForResult(intent, REQUEST_CAMERA_RESULT);
  }

  // 打开图库
  final void openGallery() {
    try {

      Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType(IMAGE_MIME_TYPE);
      // These extras ask the picker to crop to a 1:1 square, scale it to 140 by 140, and return
      // the bitmap in the "data" extra; a picker that ignores them gives no bitmap, and
      // onActivityResult then uploads nothing.
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 140);
      intent.putExtra("outputY", 140);
      intent.putExtra("return-data", true);

      startActivityForResult(intent, REQUEST_GALLERY);
    }
    catch (ActivityNotFoundException e) {
      // If no app can handle the request, the error is logged and nothing else happens.
      Log.e("dakele", e.getMessage(), e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored for every request code.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
    case REQUEST_CAMERA:
      // The photo file is sent to a crop activity with the same 1:1, 140 by 140 settings, and its
      // result returns under REQUEST_CROP.
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(Uri.fromFile(new File(AVATAR_PATH)), IMAGE_MIME_TYPE);
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 140);
      intent.putExtra("outputY", 140);
      intent.putExtra("return-data", true);
      startActivityForResult(intent, REQUEST_CROP);
      break;
    case REQUEST_GALLERY:
    case REQUEST_CROP:
      // Gallery and crop results both carry the cropped bitmap in the "data" extra; a result
      // without one uploads nothing.
      avatarBitmap = data.getParcelableExtra("data");
      if (avatarBitmap != null) {
        iconImage.setImageBitmap(avatarBitmap);
        new UploadIconTask().execute();
      }
      break;
    default:
    }
  }

  public byte[] Bitmap2Bytes(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 has no effect on the output.
    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }

  public Bitmap drawable2Bitmap(Drawable drawable) {
    // Opaque drawables get RGB_565 and others ARGB_8888 to keep transparency. A drawable with no
    // intrinsic size reports -1, and createBitmap then throws.
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
            : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  class UploadIconTask extends AsyncTask<String, Void, ResponseMessage<GetUserDetail>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
      return requestUploadIcon(params);
    }

    @Override
    protected void onPostExecute(ResponseMessage<GetUserDetail> responseMessage) {
      onUploadResult(responseMessage);
    }

    protected ResponseMessage<GetUserDetail> requestUploadIcon(String... params) {
      // Reads avatarBitmap when the background request runs, so the field must not change while an
      // upload is in flight.
      return AAPI.User_UserIconSet(getToken(), avatarBitmap, getChannelVersion_new());
    }

    protected void onUploadResult(ResponseMessage<GetUserDetail> response) {
      super.onPostExecute(response);
      // Same three outcomes as the profile load, but no dialog is shown; on success the cached
      // avatar and nickname are refreshed and the main screen is flagged.
      if (response == null) {
        showToast(getResources().getString(R.string.api_error));
      }
      else if (response.Code != 200) {
        showToast(response.Message);
      }
      else {
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userAvator", response.Data.icon);
        PreferenceUtil.setPrefString(MyInfoActivity.this, getToken() + "userNick", response.Data.nickName);
        MainIndexActivity.needRefresh = true;
        showToast(getString(R.string.upload_succed));
      }
    }
  }
}
