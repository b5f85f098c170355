/*
 * Shows a fixed about page in a WebView under a titled header, with a back button and a loading
 * dialog raised just before the page request; onResume and onPause report the page start and end
 * to Umeng analytics.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;

public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity";
	
	@InjectView(id=R.id.image_back)
	ImageView backButton;
	@InjectView(id=R.id.text_title)
	TextView titleText;
	@InjectView(id=R.id.webView)
	WebView webView;
	
	Dialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection must follow setContentView, because the annotated views are looked up in the
		// inflated layout; before this call backButton, titleText and webView are still null.
		Injector.injectInto(this);
		titleText.setText(R.string.about);

		backButton.setOnClickListener(new AboutBackListener(this));
		
		webView.setWebViewClient(new AboutWebViewClient(this));
		loadingDialog = loadingDialog("");
		webView.loadUrl("http://m.site.example/m/about");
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
}
