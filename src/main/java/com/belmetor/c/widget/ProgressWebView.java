/*
 * Lays a horizontal progress bar over the WebView and updates it from the chrome client, hiding it
 * at 100 and showing it again for any lower value.
 */
package com.belmetor.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView
 */
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView's LayoutParams take width, height, x and y: full width, 6 px high, pinned at the
		// top-left corner.
		mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(mProgressBar);
		// Another setWebChromeClient call from outside would replace this client, and the bar
		// would stop moving.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成后隐藏进度条
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
