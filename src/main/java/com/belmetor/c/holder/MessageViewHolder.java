/*
 * Holds the views of one chat message row, adding text, status, receipt, voice, media and
 * selection views to the template-message views it inherits, so a list adapter can keep them
 * instead of looking them up again.
 */
package com.belmetor.c.holder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.widget.CircleImageView;

public class MessageViewHolder extends TemplateViewHolder {
    public ImageView staus_iv;
    public TextView tv;
    public ProgressBar pb;
    public ImageView iv;
    public TextView tv_delivered;
    public TextView tv_ack;
    public CircleImageView iv_avatar;
    public ImageView iv_read_status;
    public LinearLayout container_status_btn;
    public ImageView playBtn;
    public RelativeLayout voice_ll;
    public LinearLayout ll_container;


    public TextView timeLength;
    public TextView size;
    public ImageView mark;


    public CheckBox list_checked;

    public ImageView checked_area;
}
