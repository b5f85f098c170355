/*
 * Renders chat messages whose "template" attribute carries a GIF emoticon. initView stores the
 * row's views in the holder, and handleTemplateMessage then fills them, so initView must run on
 * the row first. handleTemplateMessage decodes the payload through parseMessage and loads the GIF
 * from the path in the payload. When that path is empty, it loads the emoticon stored locally
 * under the same gif id instead. It also attaches a long-press context menu and, for outgoing
 * messages, shows the send status or starts the send.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.adapter.MessageAdapter;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.EmoticonsUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.keyboard.bean.EmoticonBean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifTemplate extends GetAPPTemplate {
    private Activity mActivity;
    private MessageAdapter adapter;

    /**
     * The adapter is kept only so that unsent outgoing messages can be handed back to it for
     * sending.
     */
    public GifTemplate(Activity mActivity, MessageAdapter adapter) {
        this.mActivity = mActivity;
        this.adapter = adapter;

    }

    @Override
    public void initView(View convertView, final MessageViewHolder holder) {
        // A null convertView leaves the holder untouched, so the holder's earlier view references
        // stay in place.
        if (convertView != null) {
            holder.pb = (ProgressBar) convertView
                    .findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) convertView
                    .findViewById(R.id.msg_status);
            holder.iv_avatar = (CircleImageView) convertView
                    .findViewById(R.id.iv_userhead);
            holder.gifImageView = (GifImageView) convertView.findViewById(R.id.gifView);
        }
    }

    @Override
    public void handleTemplateMessage(MessageViewHolder holder, EMMessage message, int position) {
        // A null result skips every step below, including the listener and the status update.
        EmoticonBean emoticonBean = parseMessage(message);
        if (emoticonBean != null) {
            final String id = emoticonBean.getGifId();
            // An empty gif id skips image loading, but the long-press menu and the send status are
            // still set.
            if (!StringUtility.isNullOrEmpty(id)) {
                String filePath = emoticonBean.getGifUri();
                // The path in the payload wins; the local emoticon store is consulted only when
                // that path is empty.
                if (!StringUtility.isNullOrEmpty(filePath)) {
                    showGifView(holder.gifImageView, filePath);
                } else {
                    // When the stored bean or its URI is empty too, no image is set.
                    EmoticonBean tempBean = EmoticonsUtils.getEmoticonBeanFromDB(mActivity, id);
                    if (tempBean != null) {
                        String gifUri = tempBean.getGifUri();
                        if (!StringUtility.isNullOrEmpty(gifUri)) {
                            showGifView(holder.gifImageView, gifUri);
                        }
                    }
                }
            }
            // A long press opens ContextMenu for a result with request code 3. It passes the row
            // position and the TXT type ordinal, so the menu treats this GIF row as a text
            // message.
            holder.gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    Intent intent = new Intent(mActivity, ContextMenu.class);
                    intent.putExtra("position", position);
                    intent.putExtra("type", EMMessage.Type.TXT.ordinal());
                    mActivity.startActivityForResult(intent, 3);
                    return true;
                }
            });
            // 发送状态
            if (message.direct() == EMMessage.Direct.SEND) {
                // SUCCESS hides both the spinner and the error icon, FAIL shows only the error
                // icon, and INPROGRESS shows only the spinner.
                switch (message.status()) {
                    case SUCCESS: // 发送成功
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    case FAIL: // 发送失败
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS: // 发送中
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    // Any other status hands the message to the adapter to send, so drawing an
                    // unsent outgoing row starts its upload.
                    default:
                        // 发送消息
                        adapter.sendMsgInBackground(message, holder);
                }
            }
        }
    }

    private void showGifView(GifImageView gifImageView, String filePath) {
        if (filePath.startsWith("file://"))
            filePath = filePath.replace("file://", "");
        // A file that cannot be opened or decoded is only logged, and the view keeps whatever
        // drawable it already had.
        try {
            GifDrawable gifFromPath = new GifDrawable(filePath);
            gifImageView.setImageDrawable(gifFromPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected EmoticonBean parseMessage(EMMessage message) {
        EmoticonBean gifObj = null;
        try {
            String templateStr = message.getStringAttribute("template");
            if (!StringUtility.isNullOrEmpty(templateStr)) {
                // 解析json
                GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
                });
                String content = temp.Content;
                if (!StringUtility.isNullOrEmpty(content)) {
                    gifObj = JSON.parseObject(content, new TypeReference<EmoticonBean>() {
                    });
                }
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifObj;
    }
}
