/*
 * Builds the app's two custom dialogs in the loading_dialog style. The changelog dialog is sized
 * to 80% of the screen width, closes from its button and is returned unshown. The loading dialog
 * shows a running animation and a message, is shown right away and cannot be closed with the back
 * key, so the caller must keep it and call dismiss.
 */
package com.belmetor.c.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;

public class DialogUtil {

	// 客戶端更新提示信息

	public static Dialog createChangelogDialog(Activity context, String msg, String version) {

		View v = LayoutInflater.from(context).inflate(R.layout.dialog_changelog, null);
		final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_changelog);

		TextView tv_changelogTitle = (TextView) v.findViewById(R.id.tv_changelogTitle);
		TextView tv_version = (TextView) v.findViewById(R.id.tv_version);
		TextView tv_changelog = (TextView) v.findViewById(R.id.tv_changelog);
		Button btn_changelog = (Button) v.findViewById(R.id.btn_changelog);

		tv_changelogTitle.setText(R.string.update_log_text);
		// The version is appended right after the string resource, with no separator added.
		tv_version.setText(context.getString(R.string.version) + version);
		tv_changelog.setText(msg);

		final Dialog changelogDialog = new Dialog(context, R.style.loading_dialog);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Screen metrics come from the Activity's WindowManager, which is why this method takes an
		// Activity while loadingDialog accepts any Context.
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 获取屏幕的宽度
		int width = (int) (displayMetrics.widthPixels * 0.8);

		changelogDialog.setContentView(layout, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

		btn_changelog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changelogDialog.dismiss();
			}
		});

		// Not shown yet; the caller must call show().
		return changelogDialog;
	}

	// 加载动画
	public static Dialog loadingDialog(Context context, String msg) {
		// 得到加载view
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.linear_loading);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.image_loading);
		TextView tipTextView = (TextView) v.findViewById(R.id.text_loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		loadingDialog.show();
		return loadingDialog;
	}
}
