/*
 * Keeps navigation inside the about page's WebView by loading each requested URL there and
 * returning true. It also dismisses the activity's loading dialog, if one is showing, each time a
 * page finishes loading.
 */
package com.belmetor.c.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 关于页的网页：链接在本页内打开，页面加载完关闭加载框
 */
class AboutWebViewClient extends WebViewClient {
	private final AboutActivity activity;

	AboutWebViewClient(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The dialog may not exist or may already be closed, so both are checked before
		// dismissing.
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}
}
