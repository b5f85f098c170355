/*
 * Shows a share sheet that sends a link, a screenshot or an image to WeChat friends or WeChat
 * Moments through the Umeng social SDK, and can save an image to the gallery. onCreate reads the
 * "type" extra to pick the layout, registers both WeChat handlers on the shared UMSocialService,
 * then wires the buttons and reads the other extras. A link share uses the GetShare passed in, or
 * fetches it in a background task when message ids were passed instead. Every share path sets
 * media on the controller and then calls performShare, which closes the screen with a fade on
 * success.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.FileUtils;
import com.belmetor.c.utility.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享：链接、截屏、图片
 */
public class ShareToActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key passed to UMServiceFactory to get the social controller used by every share path.
	 */
	public static final String DESCRIPTOR = "com.belmetor.c";

	/**
	 * Holds the media that performShare posts, so each helper calls setShareMedia on it just
	 * before performShare.
	 */
	private UMSocialService mController;

	private Dialog loadingDialog;
	
	private String imagePath;

	/**
	 * True when a "msgIds" extra arrived, in which case link content is fetched from the server
	 * instead of taken from mShare.
	 */
	private boolean isFromChatActivity;
	
	private ArrayList<String> msgIds;
	
	private GetShare mShare;

	private final String appId = "YOUR_WECHAT_APP_ID";
	private final String appSecret = "YOUR_WECHAT_APP_SECRET";

	// 分享链接
	static final int TYPE_SHARE_LINK = 0;

	// 分享截屏
	private static final int TYPE_SHARE_SCREENSHOT = 1;

	// 分享图片
	static final int TYPE_SHARE_IMAGE = 2;

	/**
	 * One of the TYPE_SHARE_* values from the "type" extra, or -1 when the extra is missing.
	 */
	private int type_share;
	/**
	 * Action codes that onClick passes down to shareTo, shareImageTo or getDataToShare to pick
	 * friends or Moments.
	 */
	private static final int WECHAT = 1;
	private static final int WECHAT_CIRCLE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type_share = getIntent().getIntExtra("type", -1);
		if (type_share == TYPE_SHARE_LINK) {
			setContentView(R.layout.view_share_link);
		} else if (TYPE_SHARE_SCREENSHOT == type_share) {
			setContentView(R.layout.view_share_screenshot);
		} else if (TYPE_SHARE_IMAGE == type_share) {
			setContentView(R.layout.view_share_image);
		}
		// The controller and both WeChat handlers are set up before the buttons are wired, since
		// every click path posts through them.
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		addWXPlatform();
		initView();
		initData();

	}

	private void initView() {
		findViewById(R.id.frend).setOnClickListener(this);
		findViewById(R.id.circle).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		// Only the image layout is wired for the collect (save) button.
		if (type_share == TYPE_SHARE_IMAGE) {
			findViewById(R.id.collect).setOnClickListener(this);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// Whether this list is present decides the link source for the whole screen: fetched
		// content or the serialized "share" extra.
		msgIds = intent.getStringArrayListExtra("msgIds");
		if (msgIds != null) {
			isFromChatActivity = true;
		} else {
			isFromChatActivity = false;
			mShare = (GetShare) intent.getSerializableExtra("share");
		}
		imagePath = intent.getStringExtra("imagePath");
	}

	private void addWXPlatform() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// The second handler targets Moments, so that both SHARE_MEDIA.WEIXIN and WEIXIN_CIRCLE
		// have a registered handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			break;
		case R.id.frend:
			// Screenshot and image shares take the same path, posting the file at imagePath; only
			// link shares depend on where the content comes from.
			if (type_share == TYPE_SHARE_LINK) {
				if (isFromChatActivity) {
					getDataToShare(WECHAT);
				} else {
					shareTo(WECHAT, mShare);
				}
			}else if(TYPE_SHARE_SCREENSHOT == type_share){
				shareImageTo(WECHAT, imagePath);
			}else if(TYPE_SHARE_IMAGE == type_share){
				shareImageTo(WECHAT, imagePath);
			}
			break;
		case R.id.circle:
			if (type_share == TYPE_SHARE_LINK) {
				if (isFromChatActivity) {
					getDataToShare(WECHAT_CIRCLE);
				} else {
					shareTo(WECHAT_CIRCLE, mShare);
				}
			}else if(TYPE_SHARE_SCREENSHOT == type_share){
				shareImageTo(WECHAT_CIRCLE, imagePath);
			}else if(TYPE_SHARE_IMAGE == type_share){
				shareImageTo(WECHAT_CIRCLE, imagePath);
			}
			break;
		case R.id.collect:
			// 保存图片到本地
			if (imagePath.startsWith("/")) {
				imagePath = "file://" + imagePath;
			}
			new SaveBitmapTask().execute(ImageLoader.getInstance().getDiskCache().get(imagePath));
			break;
		default:
			break;
		}

	}
	
	private void shareTo(int action, GetShare share) {
		// Rapid repeated taps are dropped, and with no network only a toast is shown and nothing
		// is posted.
		if (!Utils.isFastDoubleClick()) {
			if (!checkNetwork()) {
				showToast(getString(R.string.network_unavailable));
			} else {
				if (WECHAT == action) {
					share2wechat(share);
				} else if (WECHAT_CIRCLE == action) {
					share2wechatcircel(share);
				}
			}
		}
	}
	
	//分享截屏或者图片
	private void shareImageTo(int action, String imagePath) {
		if (!Utils.isFastDoubleClick()) {
			if (!checkNetwork()) {
				showToast(getString(R.string.network_unavailable));
			} else {
				if (WECHAT == action) {
					// The image is set as the share media, then posted to the chosen platform.
					mController.setShareMedia(new UMImage(this, imagePath));
					performShare(SHARE_MEDIA.WEIXIN);
				} else if (WECHAT_CIRCLE == action) {
					mController.setShareMedia(new UMImage(this, imagePath));
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
			}
		}
	}

	private void getDataToShare(int action) {
		if (!Utils.isFastDoubleClick()) {
			if (!checkNetwork()) {
				showToast(getString(R.string.no_net));
			} else {
				// With an empty or missing id list no task starts, so the tap has no effect.
				if (msgIds != null && msgIds.size() > 0) {
					new GetShareContentTask(action).execute(msgIds);
				}
			}
		}
	}

	class GetShareContentTask extends AsyncTask<ArrayList<String>, Integer, ResponseMessage<GetShare>> {
		private int action;

		public GetShareContentTask(int action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created at most once per activity and shown again for later fetches.
			if (loadingDialog == null) {
				// The dialog is created through loadingDialog, a method of the same name.
				loadingDialog = loadingDialog("");
			} else if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		@Override
		protected ResponseMessage<GetShare> doInBackground(ArrayList<String>... params) {
			// params[0] is the msgIds list passed to execute; the token and channel version come
			// from BaseActivity.
			return AAPI.getShareContent(getToken(), params[0], getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetShare> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// A null result gets the generic api_error toast, a non-200 code shows the server's
			// message, and a 200 with null Data shares nothing.
			if (result == null) {
				showToast(getResources().getString(R.string.api_error));
			} else if (result.Code != 200) {
				showToast(result.Message);
			} else {
				GetShare share = result.Data;
				if (share != null) {
					if (action == WECHAT) {
						share2wechat(share);
					} else if (action == WECHAT_CIRCLE) {
						share2wechatcircel(share);
					}
				}
			}
		}
	}

	/**
	 * 分享到微信好友
	 */
	private void share2wechat(GetShare share) {
		if (share != null) {
			// An analytics event is logged, then the link card is built from shareDesc, shareTitle
			// and shareLinkUrl with the bundled icon as its picture.
			MobclickAgent.onEvent(this, getString(R.string.umeng_analytics_left_share_friend_clicked));
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(share.shareDesc);
			weixinContent.setTitle(share.shareTitle);
			weixinContent.setTargetUrl(share.shareLinkUrl);
			weixinContent.setShareImage(new UMImage(this, R.drawable.icon_share));
			mController.setShareMedia(weixinContent);
			performShare(SHARE_MEDIA.WEIXIN);
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void share2wechatcircel(GetShare share) {
		if (share != null) {
			// Same as share2wechat but with the Moments analytics event, CircleShareContent and
			// the WEIXIN_CIRCLE platform.
			MobclickAgent.onEvent(this, getString(R.string.umeng_analytics_left_share_friend_circle_clicked));
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(share.shareDesc);
			circleMedia.setTitle(share.shareTitle);
			circleMedia.setShareImage(new UMImage(this, R.drawable.icon_share));
			circleMedia.setTargetUrl(share.shareLinkUrl);
			mController.setShareMedia(circleMedia);
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
	}

	/**
	 * Posts whatever media is currently set; on code 200 it toasts and closes, otherwise the
	 * screen stays open so the user can try again.
	 */
	private void performShare(SHARE_MEDIA platform) {
		mController.postShare(ShareToActivity.this, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(ShareToActivity.this, R.string.umeng_socialize_share_succeed, Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
				} else {
					String eMsg = "";
					// For example, eCode -101 shows the failed text followed by "-101] " and the
					// no-auth message; other codes get an empty suffix, and 40000 shows no toast
					// at all.
					if (eCode == -101) {
						eMsg = getString(R.string.umeng_socialize_share_no_auth);
					}
					if (40000 != eCode) {
						Toast.makeText(ShareToActivity.this,
								getString(R.string.umeng_socialize_share_failed) + eCode + "] " + eMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	/**
	 * 保存图片到本地
	 */
	class SaveBitmapTask extends AsyncTask<File, Object, Boolean> {
		@Override
		protected Boolean doInBackground(File... args) {
			File file = args[0];
			boolean isSucced = false;
			// Saving is tried only when the storage check passes and the cache returned a file;
			// otherwise false leads to the failure toast.
			if (CommonUtils.isExitsSdcard() && file != null) {
				isSucced = FileUtils.saveImageToGallery(ShareToActivity.this, file);
			}
			return isSucced;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The success toast appends the fixed text "/SDCard/Get" to the saved tip.
				showToast(getString(R.string.bitmap_save_tip) + "/SDCard/Get");
			} else {
				showToast(getString(R.string.bitmap_save_failed));
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity rather than a button closes the sheet, and returning
		// true consumes the event.
		finish();
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
		return true;
	}

}
