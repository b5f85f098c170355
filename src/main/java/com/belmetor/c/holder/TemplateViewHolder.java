/*
 * Caches the views of one template-message row: coupon, poke list, link card, welcome and login,
 * pay order, animated GIF and article sections. The fields are public and are set by whoever
 * inflates the row. This class has no methods, so nothing here fills or clears them, and
 * MessageViewHolder extends it to add views for each message.
 */
package com.belmetor.c.holder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 模板消息
 *
 */
public class TemplateViewHolder {
    /**
     * Coupon card views: title, description, date, status and amount text, plus the top layout.
     */
    public TextView coupon_title;
    public TextView coupon_desc;
    public TextView coupon_date;
    public TextView coupon_status;
    public RelativeLayout coupon_up_rl;
    public TextView coupon_amount;

    public TextView tv_poke_title;
    public LinearLayout ll_poke_list;

    public RelativeLayout url_up;
    public ImageView url_image;
    public TextView url_title;
    public TextView url_desc;
    public TextView url_price;
    public ImageView url_logo_image;
    public TextView url_logo_name;
    public TextView url_rank;

    public TextView welcome_title;
    public TextView welcome_content;
    public TextView welcome_firstWord;
    public TextView welcome_loginDesc;
    public Button btn_login_phone_num;
    public Button btn_login_wx;
    public TextView tv_login_introduce;
    public ImageView welcome_image;

    public RelativeLayout pay_address_rl;
    public TextView tv_pay_address;
    public RelativeLayout pay_service_rl;
    public TextView tv_pay_service_time;
    public RelativeLayout pay_coupon_rl;
    public TextView tv_pay_coupon;
    public RelativeLayout pay_price_rl;
    public TextView tv_pay_price;
    public RelativeLayout pay_user_info_rl;
    public TextView tv_pay_user_info;
    public TextView btn_other;
    public Button btn_pay_Get;



    /**
     * Shows animated GIFs through the pl.droidsonroids.gif library's view.
     */
    public GifImageView gifImageView;

    public LinearLayout ll_article_template;
    public LinearLayout pay_order_template_ll;

    public TextView tv_pay_title;
    public RelativeLayout message_item_rl;

}
