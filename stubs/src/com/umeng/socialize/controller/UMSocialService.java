// Stand-in for the Umeng social SDK's UMSocialService: the share controller. There is no WeChat on this machine, so a
// share never happens: the listener gets onStart, then onComplete with StatusCode.ST_CODE_ERROR_CANCEL (or the status a test
// has set), on the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * 分享控制器。
 */
public class UMSocialService {

	private static volatile int testStatus = StatusCode.ST_CODE_ERROR_CANCEL;

	private UMediaObject shareMedia;

	/**
	 * 只供测试调用：此后分享回调的状态码。
	 */
	public static void setTestStatus(int status) {
		testStatus = status;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	/**
	 * 分享平台的应用不可用：回调取消。
	 */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		Log.i("UMSocialService", platform + " is not installed, share of " + shareMedia + " not done");
		final int status = testStatus;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, status, new SocializeEntity());
			}
		});
	}
}
