/*
 * Shows a login prompt whose introduction text contains clickable spans. handleTemplateMessage
 * decodes the payload and passes its text to TextViewClickable with this object as the span
 * listener. When a span is tapped, click compares its text with two string resources. A match with
 * the WeChat-login string starts WXLogin, and a match with the phone-login string opens
 * LoginRegisterActivity.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.LoginRegisterActivity;
import com.belmetor.c.bean.GetLoginObj;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.common.WXLogin;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.TextViewClickable;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class LoginTemplate extends GetAPPTemplate implements TextViewClickable.SpanClickListener {
    private Activity mActivity;

    public LoginTemplate(Activity activity) {
        mActivity = activity;
    }

    /**
     * Of the views bound here, only the introduction TextView is filled by this template.
     */
    @Override
    public void initView(View convertView, MessageViewHolder holder) {
        if (convertView != null) {
            holder.pb = (ProgressBar) convertView
                    .findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) convertView
                    .findViewById(R.id.msg_status);
            holder.iv_avatar = (CircleImageView) convertView
                    .findViewById(R.id.iv_userhead);
            holder.tv_login_introduce = (TextView) convertView.findViewById(R.id.login_introduce_txt);
        }
    }

    @Override
    public void handleTemplateMessage(MessageViewHolder holder, EMMessage message, int position) {
        GetLoginObj loginObj = parseMessage(message);
        // With no decoded payload, the introduction view keeps its previous text.
        if (loginObj != null) {
            // Passing this as the listener routes each span tap back to click with the span's
            // text.
            TextViewClickable.setText(mActivity, holder.tv_login_introduce, loginObj.loginIntroduce, this);
        }

    }

    @Override
    public void click(String text) {
        if (!StringUtility.isNullOrEmpty(text)) {
            if (mActivity.getString(R.string.wx_login_txt).equals(text)) {
                // A new WXLogin is created for each tap; it only needs the activity.
                WXLogin login = new WXLogin(mActivity);
                login.wxLogin();
            } else if (mActivity.getString(R.string.phone_login_txt).equals(text)) {
                mActivity.startActivity(new Intent(mActivity, LoginRegisterActivity.class));
            }
        }
    }

    /**
     * The same two-step decode as the other templates. A missing attribute or malformed JSON gives
     * null.
     */
    @Override
    protected GetLoginObj parseMessage(EMMessage message) {
        GetLoginObj loginObj = null;
        try {
            String templateStr = message.getStringAttribute("template");
            if (!StringUtility.isNullOrEmpty(templateStr)) {
                // 解析json
                GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
                });
                String content = temp.Content;
                if (!StringUtility.isNullOrEmpty(content)) {
                    loginObj = JSON.parseObject(content, new TypeReference<GetLoginObj>() {
                    });
                }
            }
        } catch (HyphenateException | JSONException e) {
            e.printStackTrace();
        }
        return loginObj;
    }

}
