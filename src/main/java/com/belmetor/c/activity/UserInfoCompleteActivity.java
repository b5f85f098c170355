/*
 * Lets the user set a nickname and an avatar, then moves on to ChatActivity. initView wires the
 * click handlers and a text watcher that sets isSaveBtnUseable and restyles the confirm button.
 * initData shows up to nine suggested nicknames from the launching intent in a grid. For the
 * avatar, a dialog picks the camera or the album; each route writes to TEMP_AVATOR and goes
 * through a crop step. onActivityResult then dispatches on the request code, shows the resulting
 * bitmap and hands it to UserIconSetTask. Confirm runs UserInfoSetTask, which saves the nickname
 * and opens ChatActivity; skip and back open it directly.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.adapter.NickNameAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.task.UserIconSetTask;
import com.belmetor.c.utility.PathUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.SelectPictureUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.Utils;
import com.belmetor.c.widget.CircleImageView;
import com.belmetor.c.widget.GrapeGridview;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class UserInfoCompleteActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = UserInfoCompleteActivity.class.getSimpleName();
	/**
	 * Set as the action of every ChatActivity intent started here, both on skip and after a
	 * successful save.
	 */
	private static final String ACTION_LOGIN_STATUS = "action_login_status";
	private CircleImageView mAvator_iv;
	/**
	 * Shared file path used as camera output, crop output and the source decoded after cropping;
	 * it is computed once, when the class loads.
	 */
	private final static String TEMP_AVATOR = Environment.getExternalStorageDirectory()+ "/user_avator.png";
	private ImageView mNick_delete;
	private EditText mNickName_ed;
	private Button mConfirm_btn;
	/**
	 * Gates the confirm button. It is set by the text watcher and setNickText and cleared only by
	 * the delete button; the watcher never clears it.
	 */
	private boolean isSaveBtnUseable;
	private Context mContext;
	private GrapeGridview mNickGrid;
	private ArrayList<String> mNickList;
	private NickNameAdapter mAdapter;
	
	/**
	 * Chooses the album route: on API 19 and up, ACTION_OPEN_DOCUMENT followed by a separate crop;
	 * below that, a picker that crops by itself.
	 */
	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_complete);
		mContext = this;
		initView();
		initData();
	}
	
	private void initView() {
		mAvator_iv = (CircleImageView)findViewById(R.id.avator);
		mAvator_iv.setOnClickListener(this);
		mNick_delete = (ImageView)findViewById(R.id.nick_delete);
		mNick_delete.setOnClickListener(this);
		mNick_delete.setVisibility(View.GONE);
		mNickName_ed = (EditText)findViewById(R.id.edit_nickName);
		mNickName_ed.addTextChangedListener(new TextWatcher(){
			
			// Keeps the CharSequence passed to beforeTextChanged, which the framework calls before
			// the other two callbacks, so it is set by the time they read it.
			CharSequence temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Only when both texts are non-empty is the button enabled and the delete icon
                // shown; otherwise just the lighter style is applied, and the flag and icon keep
                // their state.
                if(temp.length()>0 && mNickName_ed.getText().toString().length()>0) {
                    isSaveBtnUseable = true;
                    mNick_delete.setVisibility(View.VISIBLE);
                    mConfirm_btn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
                } else {
                    mConfirm_btn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the same check once the edit has been applied.
                if(temp.length()>0 && mNickName_ed.getText().toString().length()>0) {
                    isSaveBtnUseable = true;
                    mNick_delete.setVisibility(View.VISIBLE);
                    mConfirm_btn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
                } else {
                    mConfirm_btn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
                }
            }
        });
		mNickGrid = (GrapeGridview)findViewById(R.id.nickList);
		mConfirm_btn = (Button)findViewById(R.id.button_confirm);
		mConfirm_btn.setOnClickListener(this);
		// The skip area behaves like back: it goes straight to ChatActivity without saving.
		findViewById(R.id.skip_rl).setOnClickListener(this);
	}

	private void initData() {
		// Clears the shared "currentNick" preference on each start; the delete button clears it
		// again.
		PreferenceUtil.setPrefString(this, "currentNick","");
		// The extra may be absent, in which case the grid is hidden with INVISIBLE, so it still
		// keeps its layout space.
		mNickList = getIntent().getStringArrayListExtra("nickList");
		if(mNickList!=null) {
			int size = mNickList.size();
			if(size>9) {
				// Removes from the tail down to index 9, keeping the first nine; for example, 12
				// names lose indices 11, 10 and 9 in that order.
				for(int i=size-1;i>8;i--) {
					mNickList.remove(i);
				}
			}
			mAdapter = new NickNameAdapter(this,mNickList);
			mNickGrid.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			mNickGrid.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen but opens ChatActivity like skip.
		skip();
	}
	private void skip() {
		Intent intent = new Intent(UserInfoCompleteActivity.this, ChatActivity.class);
        intent.setAction(ACTION_LOGIN_STATUS);
        startActivity(intent);
        finish();
	}
	
	@Override
    protected void onPause() {
        // Umeng analytics session tracking, paired with the onResume call below.
        MobclickAgent.onPause(this);
        super.onPause();
    }
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.avator:
			getAvatorImage();
			break;
		case R.id.button_confirm:
			// Ignores taps while the flag is off or when they come too quickly; network and
			// empty-name checks follow before any request is made.
			if (isSaveBtnUseable && !Utils.isFastDoubleClick()) {
				if (!checkNetwork()){
					showToast(getString(R.string.no_net));
					return;
				}
				String nickName = mNickName_ed.getText().toString();
				if (StringUtility.isNullOrEmpty(nickName)) {
					showToast(getString(R.string.input_nick_name));
					return;
				}
				new UserInfoSetTask().execute(nickName);
			}
			break;
		case R.id.skip_rl:
			skip();
			break;
		case R.id.nick_delete:
			// Clearing the text also fires the watcher; the lines after it then reset the flag,
			// the icon, the style and the shared nickname, and redraw the grid.
			mNickName_ed.setText("");
			isSaveBtnUseable = false;
			mNick_delete.setVisibility(View.GONE);
			mConfirm_btn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
			PreferenceUtil.setPrefString(this, "currentNick","");
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled results are ignored for every request code.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Pre-KitKat picker result: the cropped image was written to TEMP_AVATOR, so it is
			// decoded from that file rather than from the intent.
			case SELECT_A_PICTURE:
				if (intent != null) {
					final Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,Uri.fromFile(new File(TEMP_AVATOR)));
					// The posted runnable sets the image after onActivityResult returns, while the
					// upload starts right away with the same bitmap.
					new Handler().post(new Runnable() {
						public void run() {
							mAvator_iv.setImageBitmap(bitmap);
						}
					});
					new UserIconSetTask(mContext).execute(bitmap);
				}
				break;

			case SELECET_A_PICTURE_AFTER_KIKAT://从相册取图片回来
				if (intent != null) {
					// Resolves the document Uri to a file path and crops that file; the crop comes
					// back as SET_ALBUM_PICTURE_KITKAT.
					String mAlbumPicturePath = SelectPictureUtil.getPath(getApplicationContext(), intent.getData());
					cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)));
				}
				break;
			case SET_ALBUM_PICTURE_KITKAT:
				if (intent != null) {
					final Bitmap bitmap = SelectPictureUtil.decodeUriAsBitmap(mContext,Uri.fromFile(new File(TEMP_AVATOR)));
					new Handler().post(new Runnable() {
						public void run() {
							mAvator_iv.setImageBitmap(bitmap);
						}
					});
					new UserIconSetTask(mContext).execute(bitmap);
				}
				break;

			// The camera wrote to TEMP_AVATOR only if an SD card was present; the crop started
			// here has no EXTRA_OUTPUT, so its result arrives as intent data under
			// CODE_RESULT_REQUEST.
			case CODE_CAMERA_REQUEST:  
				if (PathUtils.hasSdcard()) {
					File tempFile = new File(TEMP_AVATOR);
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplication(), R.string.sd_card_does_not_exist, Toast.LENGTH_LONG ).show();
				}
				break;
			  
			case CODE_RESULT_REQUEST:
				// The break sits inside the inner checks, but this is the last case, so nothing
				// follows either way.
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						final Bitmap photo = PathUtils.getBitmapFromUri(uri, this );
						new Handler().post(new Runnable() {
							public void run() {
								mAvator_iv.setImageBitmap(photo);
							}
						});
						
						new UserIconSetTask(mContext).execute(photo);
						break;
					}
				}
			}
		}
	}
	
	private void getAvatorImage() {
		// The local starts as null, so the builder always runs, and show() on the builder already
		// displays the dialog before the isShowing check.
		AlertDialog dialog = null;
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new CharSequence[] {
			getString(R.string.attach_take_pic),
			getString(R.string.choose_from_phone) }, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the take-picture entry; index 1, choose from phone, branches
						// on the API level.
						if (which == 0) {
							choseHeadImageFromCameraCapture();
						} else {
							if(mIsKitKat) {
								selectImageUriAfterKikat();//4.4以上的从相册中取出图片
							} else {
								cropImageUri();//4.4以下的从相册中取出图片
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
	
	/**
	 * 4.4以后从相册选择图片
	 */
	public static final int SET_ALBUM_PICTURE_KITKAT = 40;
	/**
	 * Opens the document picker; the result returns as SELECET_A_PICTURE_AFTER_KIKAT and is
	 * cropped in onActivityResult.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void selectImageUriAfterKikat() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
	}
	
	/**
	 * 4.4以下从相册选择图片并裁剪
	 */
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 50;
	public static final int SELECT_A_PICTURE = 20;
	/**
	 * Picker and crop in one step: a 1:1, 140x140 JPEG is written to TEMP_AVATOR; return-data is
	 * false, so no bitmap comes back in the intent.
	 */
	private void cropImageUri() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_AVATOR)));
       	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
       	intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, SELECT_A_PICTURE);
	}
	
	/**
	 * Request codes 161 and 162 are distinct from 20, 40 and 50, which lets onActivityResult tell
	 * every route apart.
	 */
	private static final int CODE_CAMERA_REQUEST = 161;
	/**
	 * Without an SD card, no output file is given, and the later crop of TEMP_AVATOR has nothing
	 * new to read.
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	  	if (PathUtils.hasSdcard()) {
	   		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_AVATOR)));
	  	}
	  	startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}
	
	private static final int CODE_RESULT_REQUEST = 162;
	private void cropRawPhoto(Uri uri) {
		// No EXTRA_OUTPUT is set here, so the cropped image is read from the returned intent's
		// data Uri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
	  
	 	intent.putExtra("crop", "true");
	 	intent.putExtra("aspectX", 1);
	  	intent.putExtra("aspectY", 1);
	  	intent.putExtra("outputX", 140);
	  	intent.putExtra("outputY", 140);
	  	intent.putExtra("return-data", false);
	  	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	   	intent.putExtra("noFaceDetection", true);
	  	startActivityForResult(intent, CODE_RESULT_REQUEST);
	}
	
	/**
	 * 4.4以后的相册取图片后裁剪
	 * @param uri
	 */
	private void cropImageUriAfterKikat(Uri uri) {
		// Crops the chosen album file to a 1:1, 140x140 JPEG, overwriting TEMP_AVATOR.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_AVATOR)));
       	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
       	intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, SET_ALBUM_PICTURE_KITKAT);
	}
	
	/**
	 * Loading dialog shared by every UserInfoSetTask run; a new one is created only if none is
	 * showing.
	 */
	private Dialog dialog;
    class UserInfoSetTask extends AsyncTask<String, Integer, ResponseMessage<GetUserDetail>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = loadingDialog("");
            }
        }

        @Override
        protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
            // Runs off the main thread and sends the token, the nickname and the channel version.
            return AAPI.User_UserInfoSet(getToken(), params[0], getChannelVersion_new());
        }

        @Override
        protected void onPostExecute(ResponseMessage<GetUserDetail> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                showToast(getResources().getString(R.string.api_error));
            } else {
                // On code 200 the nickname is stored under the key token + "userNick", then the
                // same ChatActivity navigation as skip follows; any other code shows the server
                // message.
                if (result.Code == 200) {
                    //保存用户昵称
                    PreferenceUtil.setPrefString(UserInfoCompleteActivity.this, getToken() + "userNick", result.Data.nickName);
                    Intent intent = new Intent(UserInfoCompleteActivity.this, ChatActivity.class);
                    intent.setAction(ACTION_LOGIN_STATUS);
                    startActivity(intent);
                    finish();
                } else {
                    showToast(result.Message);
                }
            }
        }
    }
    
    /**
     * Fills the field, puts the cursor at the end and enables saving directly; setText also fires
     * the text watcher.
     */
    public void setNickText(String nick) {
    	mNickName_ed.setText(nick);
    	mNickName_ed.setSelection(nick.length());
		isSaveBtnUseable = true;
		mNick_delete.setVisibility(View.VISIBLE);
		mConfirm_btn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
    }
	
}
