/*
 * Renders an order-payment card in the chat. initView binds the card's rows, text fields and pay
 * button into the holder, then resets the button to its active look. handleTemplateMessage decodes
 * GetPayOrderContent and sets the button's text and state from IsPay together with an operation
 * code stored locally for that order. It shows or hides each optional row by whether its field is
 * empty, then fills the texts. The pay button opens OrderPayActivity, a tap on the card opens
 * MyOrderDetailActivity, and a long press opens ContextMenu.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.activity.MyOrderDetailActivity;
import com.belmetor.c.activity.OrderPayActivity;
import com.belmetor.c.bean.GetPayOrderContent;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class PayOrderTemplate extends GetAPPTemplate {
    private Activity mActivity;
    private View mView;

    public PayOrderTemplate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void initView(View convertView, final MessageViewHolder holder) {
        // The row view is kept in mView before the null check.
        mView = convertView;
        if (mView != null) {
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
            holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
            holder.pay_order_template_ll = (LinearLayout) convertView.findViewById(R.id.pay_order_template);
            holder.pay_address_rl = (RelativeLayout) convertView.findViewById(R.id.address_rl);
            holder.pay_user_info_rl = (RelativeLayout) convertView.findViewById(R.id.user_info_rl);
            holder.pay_service_rl = (RelativeLayout) convertView.findViewById(R.id.service_rl);
            holder.pay_coupon_rl = (RelativeLayout) convertView.findViewById(R.id.couon_rl);
            holder.tv_pay_address = (TextView) convertView.findViewById(R.id.temp_address_txt);
            holder.tv_pay_price = (TextView) convertView.findViewById(R.id.temp_price_txt);
            holder.tv_pay_title = (TextView) convertView.findViewById(R.id.temp_title_txt);
            holder.tv_pay_coupon = (TextView) convertView.findViewById(R.id.temp_coupon_txt);
            holder.tv_pay_user_info = (TextView) convertView.findViewById(R.id.temp_user_info);
            holder.tv_pay_service_time = (TextView) convertView.findViewById(R.id.temp_service_time_txt);
            holder.btn_pay_Get = (Button) convertView.findViewById(R.id.temp_get_it);
            // The button is reset to its active background and made clickable at bind time;
            // handleTemplateMessage then sets its final state.
            holder.btn_pay_Get.setBackgroundResource(R.drawable.btn_confirm_selector);
            holder.btn_pay_Get.setClickable(true);
        }
    }

    @Override
    public void handleTemplateMessage(MessageViewHolder holder,
                                      EMMessage message, int position) {
        GetPayOrderContent payOrderObj = parseMessage(message);

        if (payOrderObj != null) {
            boolean isPay = payOrderObj.IsPay;
            // The value stays -1 when the server already reports the order paid, so the else
            // branch below then shows the paid label.
            int operateType = -1;
            if (!isPay) {
                try {
                    // The key is "new" plus the order id, for example order "A12" reads "newA12",
                    // and a missing key gives 0. Any read error is logged and leaves operateType
                    // unchanged.
                    operateType = PreferenceUtil.getPrefInt(mActivity, "new" + payOrderObj.OrderId, 0);
                    // Only the codes 100 and 30 turn an unpaid order into a finished one. Any
                    // other stored value keeps the pay button active.
                    if (100 == operateType || 30 == operateType) {
                        isPay = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Worked cases: IsPay false with 0 stored gives an enabled "pay now" button. 100
            // stored gives the canceled label, and 30 stored gives the paid label, both greyed out
            // and disabled. IsPay true gives the paid label.
            if (!isPay) {
                holder.btn_pay_Get.setText(R.string.pay_now_txt);
                holder.btn_pay_Get.setBackgroundResource(R.drawable.btn_confirm_selector);
                holder.btn_pay_Get.setEnabled(true);
            } else {
                if (100 == operateType) {
                    holder.btn_pay_Get.setText(R.string.canceled_txt);
                } else {
                    holder.btn_pay_Get.setText(R.string.payed_txt);
                }
                holder.btn_pay_Get.setBackgroundResource(R.drawable.btn_comfirm_gray_shpe);
                holder.btn_pay_Get.setEnabled(false);
            }

            // Every optional row is made visible again first because the holder may hold a row
            // recycled from another order. Each row is then hidden only if its own field is empty.
            holder.pay_address_rl.setVisibility(View.VISIBLE);
            holder.pay_user_info_rl.setVisibility(View.VISIBLE);
            holder.pay_service_rl.setVisibility(View.VISIBLE);
            holder.pay_coupon_rl.setVisibility(View.VISIBLE);

            if (StringUtility.isNullOrEmpty(payOrderObj.Address)) {
                holder.pay_address_rl.setVisibility(View.GONE);
            }
            if (StringUtility.isNullOrEmpty(payOrderObj.UserName)) {
                holder.pay_user_info_rl.setVisibility(View.GONE);
            }
            if (StringUtility.isNullOrEmpty(payOrderObj.ServiceTime)) {
                holder.pay_service_rl.setVisibility(View.GONE);
            }
            if (StringUtility.isNullOrEmpty(payOrderObj.Coupon)) {
                holder.pay_coupon_rl.setVisibility(View.GONE);
            }

            // The listener captures this payload's order id. A disabled button receives no clicks,
            // so paid or canceled orders cannot reopen payment here.
            holder.btn_pay_Get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 去支付
                    Intent intent = new Intent(mActivity, OrderPayActivity.class);
                    intent.putExtra("orderId", payOrderObj.OrderId);
                    mActivity.startActivity(intent);
                }
            });
            holder.tv_pay_address.setText(payOrderObj.Address);
            // With a Remark, the amount and remark are combined by StringUtility.getPriceFormat
            // and rendered as HTML. Without one, the raw Amount string is shown.
            if (StringUtility.isNullOrEmpty(payOrderObj.Remark)) {
                holder.tv_pay_price.setText(payOrderObj.Amount);
            } else {
                holder.tv_pay_price.setText(Html.fromHtml(
                        StringUtility.getPriceFormat(mActivity, payOrderObj.Amount, payOrderObj.Remark)));
            }
            holder.tv_pay_title.setText(payOrderObj.Title);
            // Name and phone are shown on one line, separated by two spaces.
            holder.tv_pay_user_info.setText(payOrderObj.UserName + "  " + payOrderObj.Phone);
            holder.tv_pay_service_time.setText(payOrderObj.ServiceTime);
            holder.tv_pay_coupon.setText(payOrderObj.Coupon);
            // Unlike the GIF template, this long press also sends isTemplate=true to the menu,
            // alongside the position and the TXT type ordinal.
            holder.pay_order_template_ll.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    Intent intent = new Intent(mActivity, ContextMenu.class);
                    intent.putExtra("position", position);
                    intent.putExtra("type", EMMessage.Type.TXT.ordinal());
                    intent.putExtra("isTemplate", true);
                    mActivity.startActivityForResult(intent, 3);
                    return true;
                }
            });
            holder.pay_order_template_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A short tap on the card opens the order detail for the same order id.
                    Intent intent = new Intent(mActivity, MyOrderDetailActivity.class);
                    intent.putExtra("orderId", payOrderObj.OrderId);
                    mActivity.startActivity(intent);
                    // Called right after startActivity, so this slide animation replaces the
                    // default transition for that launch.
                    mActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                }
            });

        }

    }

    /**
     * The same two-step decode into GetPayOrderContent. A missing attribute or malformed JSON gives
     * null.
     */
    @Override
    protected GetPayOrderContent parseMessage(EMMessage message) {
        GetPayOrderContent payOrderObj = null;
        try {
            String templateStr = message.getStringAttribute("template");
            if (!StringUtility.isNullOrEmpty(templateStr)) {
                // 解析json
                GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
                });
                String content = temp.Content;
                if (!StringUtility.isNullOrEmpty(content)) {
                    payOrderObj = JSON.parseObject(content,
                            new TypeReference<GetPayOrderContent>() {
                            });
                }

            }
        } catch (HyphenateException | JSONException e) {
            e.printStackTrace();
        }
        return payOrderObj;
    }

}
