/*
 * Shows a page in a ProgressWebView, with the URL, title, title-bar visibility and share option
 * all taken from the launching intent. A share tap builds a GetShare from the URL and the share
 * extras and opens ShareToActivity. Both the back control and the system back key finish with a
 * slide-out animation.
 */
package com.belmetor.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.ProgressWebView;

public class WebViewActivity extends SwipeBackActivity implements View.OnClickListener {
    
    private ProgressWebView mWebView; 
    private TextView mTitleText;
    private RelativeLayout share_rl;
    private String url;
    private RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail);
        initView();
        initData();
    }

    private void initView() {
        mWebView = (ProgressWebView)findViewById(R.id.collect_webview);
        findViewById(R.id.backrl).setOnClickListener(this);
        mTitleText = (TextView)findViewById(R.id.title);
        share_rl = (RelativeLayout)findViewById(R.id.share_rl);
        share_rl.setOnClickListener(this);
        titleBar = (RelativeLayout)findViewById(R.id.title_bar);
    }

    private void initData() {
        Intent intent =  getIntent();
        // Kept in a field because both the page load and the share payload use it; nothing is
        // loaded when it is null or empty.
        url = intent.getStringExtra("url");
        if(!StringUtility.isNullOrEmpty(url)) {
            // Loading every clicked link in this same view and returning true keeps navigation
            // inside the activity.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            // onCreate already runs on the UI thread, so the runnable is executed immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        
        String title = intent.getStringExtra("title");
        if(!StringUtility.isNullOrEmpty(title)) {
            mTitleText.setText(title);
        }
        
        // The title bar is shown unless the caller passes false.
        titleBar.setVisibility(intent.getBooleanExtra("isShowTitle", true) ? View.VISIBLE : View.GONE);

        // Sharing is hidden unless the caller asks for it.
        boolean isShare = intent.getBooleanExtra("isShare", false);
        if(isShare) {
            share_rl.setVisibility(View.VISIBLE);
        } else {
            share_rl.setVisibility(View.GONE);
        }
        
    }
        
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backrl) {
            finish();
            overridePendingTransition(0,R.anim.base_slide_right_out);
        } else if(v.getId()==R.id.share_rl) {
            String shareTitle = getIntent().getStringExtra("shareTitle");
            String shareDesc = getIntent().getStringExtra("shareDesc");
            // All three values must be non-empty; otherwise the tap does nothing.
            if(!StringUtility.isNullOrEmpty(shareDesc)
                    && !StringUtility.isNullOrEmpty(shareTitle)
                    && !StringUtility.isNullOrEmpty(url)
                    ) {
                GetShare share = new GetShare();
                share.shareLinkUrl = url;
                share.shareDesc = shareDesc;
                share.shareTitle = shareTitle;
                // Type 0 is passed to ShareToActivity along with the link payload.
                int typeShareLink = 0;
                Intent intent = new Intent(this, ShareToActivity.class);
                intent.putExtra("type", typeShareLink);
                intent.putExtra("share", share);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back control in the title bar.
        finish();
        overridePendingTransition(0,R.anim.base_slide_right_out);
    }
    
}
