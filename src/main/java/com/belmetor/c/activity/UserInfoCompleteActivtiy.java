/*
 * Shows a completion screen after login with the user's nickname and avatar, then plays avatar and
 * tip animations. onCreate reads the "nickName" and "refTOken" extras, falling back to empty
 * strings, fills the views, and posts DelayedStartTask to run 300 ms later. The four animation
 * methods are package-visible and final, and each starts one animation. The avatar slides up, the
 * background image shrinks away, the outer image bounces in and then schedules
 * BounceAnimationTask, and the tip fades in. The Back key is swallowed, so pressing it does not
 * close this screen.
 */
package com.belmetor.c.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.utility.FormatUtil;
import com.belmetor.c.widget.CircleImageView;

public class UserInfoCompleteActivtiy extends BaseActivity
{
    @InjectView(id = R.id.image_back)
    ImageView backImage;

    @InjectView(id = R.id.avator_out)
    ImageView avatorOut;

    @InjectView(id = R.id.avator)
    CircleImageView avator;

    @InjectView(id = R.id.complete_tip)
    TextView completeTip;

    @InjectView(id = R.id.text_title)
    TextView titleText;
    
    @InjectView(id = R.id.avator_bg)
    ImageView avatorBg;
    

    private String nickName;
    private Bitmap avatorBitmap;
    String refToken;
    final static String IMPORT_HISTORY_ACTION = "import_history_action";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete);
        Injector.injectInto(this);

        Intent intent = getIntent();
        nickName = intent.getStringExtra("nickName");
        // A missing nickname becomes an empty string, so the formatter in showUserInfo never
        // receives null.
        if (nickName == null)
            nickName = "";
        // The key is "refTOken" with this capitalisation; a caller using any other spelling gets
        // the empty default.
        refToken = intent.getStringExtra("refTOken");
        if (refToken == null)
            refToken = "";
        showUserInfo();
        // The Handler is created on the main thread, so the task runs there 300 ms after onCreate,
        // once the static info is already shown.
        new Handler().postDelayed(new DelayedStartTask(this), 300);
    }

    private void showUserInfo()
    {
        backImage.setVisibility(View.GONE);
        titleText.setText(R.string.login_complete_info);
        // The formatted string is parsed as HTML, so any markup it contains is rendered as styled
        // text.
        completeTip.setText(Html.fromHtml(FormatUtil.getFormatString(this,nickName)));
        // The avatar arrives as a Parcelable Bitmap extra; without it the view keeps the image
        // from the layout.
        avatorBitmap = this.getIntent().getParcelableExtra("bitmap");
        if (avatorBitmap != null)
        {
            avator.setImageBitmap(avatorBitmap);
        }
    }

    final void slideAvatarIn()
    {
        /*
         * 通过TranslateAnimation来设置在起始点和目标点间移动时的动画效果.
         * TranslateAnimation(float fromXDelta,float toXDelta, float
         * fromYDelta, float toYDelta)
         * 分别对应：起始点X坐标，目标点X坐标，起始点Y坐标，目标点Y坐标
         */
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 200f,0);
        // Deltas are in pixels: the avatar starts 200 px below its place and moves up at constant
        // speed over 600 ms.
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator( new LinearInterpolator());
        translateAnimation.setAnimationListener(new AvatarAnimationListener(this));
        // Made visible right before starting, so it first appears at the animation's starting
        // offset.
        avator.setVisibility(View.VISIBLE);
        avator.startAnimation(translateAnimation);
    }
    
    final void shrinkAvatarBg()
    {
        avatorBg.setVisibility(View.VISIBLE);
        // Scales from full size to zero on both axes around the image's own centre, since both
        // pivots are 0.5 relative to itself.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f,1f,0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(300);
        // Fill-after keeps the final zero scale, so the image stays invisible after 300 ms even
        // though its visibility is still VISIBLE.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator( new LinearInterpolator());
        scaleAnimation.setAnimationListener(new AvatarBgAnimationListener(this));
        avatorBg.startAnimation(scaleAnimation);
    }
    
    final void bounceAvatarOut()
    {
        avatorOut.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f,0f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // Starts after 200 ms and lasts 1000 ms with bounces near the end, so it finishes 1200 ms
        // after the call.
        scaleAnimation.setStartOffset(200);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new BounceInterpolator());

        avatorOut.startAnimation(scaleAnimation);
        // Posted 3000 ms after the call, which is about 1800 ms after the bounce has ended.
        new Handler().postDelayed(new BounceAnimationTask(this), 3000);
    }

    final void fadeInCompleteTip()
    {
        AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
        // Fades from transparent to opaque over 1000 ms after a 100 ms delay, and fill-after holds
        // full opacity once it ends.
        animation.setStartOffset(100);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        completeTip.setVisibility(View.VISIBLE);
        completeTip.startAnimation(animation);
    }

    /**
     * super is not called, so Back neither finishes the activity nor sets a result.
     */
    @Override
    public void onBackPressed()
    {
        // disable the back button. 
    }

}
