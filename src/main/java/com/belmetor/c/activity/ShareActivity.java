/*
 * Loads share content (title, description, link, image URL) from the server once in onCreate and
 * lets the user share it to several platforms. Each platform button checks, in this order, for a
 * fast double click, for the network, and for loaded share content; until ShareInfoTask succeeds,
 * shareInfo is null and the buttons only toast. WeChat and moments go through the UMSocialService
 * controller, whose handlers setupWechatShare registers. QQ and Qzone go through the Tencent
 * instance with a parameter Bundle, and their results return to QqShareListener only because
 * onActivityResult forwards them.
 */
package com.belmetor.c.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.model.WK_Share;
import com.belmetor.c.utility.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * @ClassName: ShareActivity
 * @Description: 分享界面
 */
public class ShareActivity extends BaseActivity {
  @InjectView(id = R.id.image_back)
  ImageView backImage;
  @InjectView(id = R.id.text_title)
  TextView titleText;
  // 友盟分享组件使用的描述符
  public static final String APP_PACKAGE = "com.belmetor.c";
  private static final String TAG = "ShareActivity";
  private UMSocialService shareService;
  /** 微信appId */
  private final String wechatAppId = "YOUR_WECHAT_APP_ID";
  /** qqAppId */
  private final String qqAppId = "YOUR_QQ_APP_ID";
  /** 新浪appKey */
  private final String sinaAppKey = "YOUR_SINA_APP_KEY";
  /** 微信朋友圈appId */
  private final String wechatCircleAppId = "YOUR_WECHAT_APP_ID";
  /** 微信appSecret */
  private final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
  /**
   * Null until ShareInfoTask succeeds; the share methods read it without checks, so the click
   * handlers test it first.
   */
  private WK_Share shareInfo;
  IWXAPI wxApi;
  /*************** QQ相关 ******************/
  Tencent tencent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    Injector.injectInto(this);
    titleText.setText(R.string.share);
    backImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // 获取友盟share组件控制器
    shareService = UMServiceFactory.getUMSocialService(APP_PACKAGE);
    // Created once with qqAppId; shareToQQ, shareToQQZone and onActivityResult all use this
    // instance.
    tencent = Tencent.createInstance(qqAppId, getApplicationContext());
    // Both handlers must be registered before any postShare call, so that WEIXIN and WEIXIN_CIRCLE
    // have a handler to route to.
    setupWechatShare();
    new ShareInfoTask().execute();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
    MobclickAgent.onPause(this);
  }

  private void setupWechatShare() {
    UMWXHandler wxHandler = new UMWXHandler(this, wechatAppId, wechatAppSecret);
    wxHandler.addToSocialSDK();

    UMWXHandler wxCircleHandler = new UMWXHandler(this, wechatCircleAppId, wechatAppSecret);
    // Marks this second handler for the circle target, which WEIXIN_CIRCLE shares use.
    wxCircleHandler.setToCircle(true);
    wxCircleHandler.addToSocialSDK();
  }

  private void postShare(SHARE_MEDIA shareType) {
    shareService.postShare(this, shareType, new SnsPostListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onComplete(SHARE_MEDIA platform, int st, SocializeEntity entity) {
        // The toast starts with the platform name; on failure the share_faild text and the numeric
        // status code are appended after it.
        String showText = platform.toString();
        if (st == StatusCode.ST_CODE_SUCCESSED) {
          showText += getString(R.string.share_succeed);
        }
        else {
          showText += getString(R.string.share_faild) + st;
        }
        showToast(showText);
      }
    });
  }

  /**
   * 分享到微信
   * @param view
   */
  public void wechatClicked(View view) {
    // A fast repeat click is dropped silently, before the network and content checks can toast.
    if (!Utils.isFastDoubleClick()) {
      if (!checkNetwork())
        showToast(getString(R.string.no_net));
      else {
        if (shareInfo == null) {
          showToast(getString(R.string.get_share_info));
        }
        else {
          shareToWechat();
        }
      }
    }
  }

  /**
   * 分享到微信朋友圈
   * @param view
   */
  public void wxcircleClicked(View view) {
    if (!Utils.isFastDoubleClick()) {
      if (!checkNetwork())
        showToast(getString(R.string.no_net));
      else {
        if (shareInfo == null) {
          showToast(getString(R.string.get_share_info));
        }
        else {
          shareToWechatCircle();
        }
      }
    }
  }

  /**
   * 分享到微信
   */
  private void shareToWechat() {
    MobclickAgent.onEvent(this, getString(R.string.umeng_analytics_left_share_friend_clicked));

    WeiXinShareContent weixinContent = new WeiXinShareContent();
    weixinContent.setShareContent(shareInfo.Description);
    weixinContent.setTitle(shareInfo.Title);
    weixinContent.setTargetUrl(shareInfo.Url);
    // WeChat shares use the bundled icon_share drawable; the QQ shares send the server's image URL
    // instead.
    weixinContent.setShareImage(new UMImage(this, R.drawable.icon_share));
    // The content is set on the shared controller, and postShare sends whatever was set last, so
    // it must be set before posting.
    shareService.setShareMedia(weixinContent);

    postShare(SHARE_MEDIA.WEIXIN);
  }

  private void shareToWechatCircle() {
    MobclickAgent.onEvent(this, getString(R.string.umeng_analytics_left_share_friend_circle_clicked));

    CircleShareContent circleMedia = new CircleShareContent();
    circleMedia.setShareContent(shareInfo.Description);
    circleMedia.setTitle(shareInfo.Title);
    circleMedia.setShareImage(new UMImage(this, R.drawable.icon_share));
    circleMedia.setTargetUrl(shareInfo.Url);
    // Replaces any WeChat content set earlier on the same controller before posting to the circle.
    shareService.setShareMedia(circleMedia);

    postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
  }

  public void sinaClicked(View view) {
    if (!Utils.isFastDoubleClick()) {
      if (!checkNetwork())
        showToast(getString(R.string.no_net));
      else {
        if (shareInfo == null) {
          showToast(getString(R.string.get_share_info));
        }
      }
    }
  }

  public void qqClicked(View view) {
    if (!Utils.isFastDoubleClick()) {
      if (!checkNetwork())
        showToast(getString(R.string.no_net));
      else {
        if (shareInfo == null)
          showToast(getString(R.string.get_share_info));
        else
          shareToQQ();
      }
    }
  }

  public void qzoneClicked(View view) {
    if (!Utils.isFastDoubleClick()) {
      if (!checkNetwork())
        showToast(getString(R.string.no_net));
      else {
        if (shareInfo == null)
          showToast(getString(R.string.get_share_info));
        else
          shareToQQZone();
      }
    }
  }

  private void shareToQQZone() {
    Bundle params = new Bundle();
    // shareToQQ builds the same keys and values; only the Tencent method called differs.
    params.putInt("req_type", 1);
    params.putString("title", shareInfo.Title);
    params.putString("summary", shareInfo.Description);
    params.putString("targetUrl", shareInfo.Url);
    params.putString("imageUrl", shareInfo.Image);
    tencent.shareToQzone(this, params, new QqShareListener());
  }

  private void shareToQQ() {
    Bundle params = new Bundle();
    params.putInt("req_type", 1);
    params.putString("title", shareInfo.Title);
    params.putString("summary", shareInfo.Description);
    params.putString("targetUrl", shareInfo.Url);
    params.putString("imageUrl", shareInfo.Image);
    tencent.shareToQQ(this, params, new QqShareListener());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 使用qq分享就需要调用
    tencent.onActivityResult(requestCode, resultCode, data);
  }

  // 用于接收分享到qq的回应
  private class QqShareListener implements IUiListener {
    @Override
    public void onError(UiError arg0) {
      // The SDK's error message is appended after the failure text.
      showToast(getString(R.string.share_faild) + arg0.errorMessage);
    }

    @Override
    public void onCancel() {
      showToast(getString(R.string.share_cancel));
    }

    @Override
    public void onComplete(Object arg0) {
      showToast(getString(R.string.share_succeed));
    }
  }

  class ShareInfoTask extends AsyncTask<String, Void, ResponseMessage<WK_Share>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected ResponseMessage<WK_Share> doInBackground(String... params) {
      return requestShareInfo(params);
    }

    @Override
    protected void onPostExecute(ResponseMessage<WK_Share> responseMessage) {
      onShareInfoResult(responseMessage);
    }

    protected ResponseMessage<WK_Share> requestShareInfo(String... params) {
      return AAPI.Main_ShareInfo(getToken(), getChannelVersion_new());
    }

    protected void onShareInfoResult(ResponseMessage<WK_Share> response) {
      super.onPostExecute(response);
      // On failure shareInfo stays null, so every share button keeps showing get_share_info.
      if (response == null) {
        showToast(getResources().getString(R.string.api_error));
      }
      else if (response.Code != 200) {
        showToast(response.Message);
      }
      else {
        // From here on, the click handlers pass their content check and share this data.
        shareInfo = response.Data;
      }
    }
  }
}
