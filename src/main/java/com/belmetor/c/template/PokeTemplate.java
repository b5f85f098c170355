/*
 * Renders a "poke" message: a title, an "other" button, and a list of option rows built in code
 * from the payload's items. Each call first empties the list container. It then adds a 1-pixel
 * divider for every item, followed by a row for items of type 1 or 2. Each row shows an icon
 * loaded by ImageLoader and the item's name. Tapping a row passes the name and the message to
 * ChatActivity.handlePokeClick and logs the item id through UploadTask. Items of any other type
 * get only a divider.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.bean.GetPoke;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.task.UploadTask;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 戳一下
 */
public class PokeTemplate extends GetAPPTemplate {

    // 分隔线控件的基础id
    private static final int BASE_RESOURESE_ID = 10000;

    //戳一下的项的类型：固定问题
    private static final int POKE_TYPE_EXIST = 1;

    //戳一下的项的类型：选题
    private static final int POKE_TYPE_TOPIC = 2;

    private Activity mActivity;

    /**
     * The activity is used both as the context for the views built here and, on clicks, as the
     * ChatActivity that handles them.
     */
    public PokeTemplate(Activity activity) {
        mActivity = activity;
    }

    /**
     * Binds only the static parts; the option rows are created later in handleTemplateMessage.
     */
    @Override
    public void initView(View convertView, final MessageViewHolder holder) {
        if (convertView != null) {
            holder.pb = (ProgressBar) convertView
                    .findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) convertView
                    .findViewById(R.id.msg_status);
            holder.iv_avatar = (CircleImageView) convertView
                    .findViewById(R.id.iv_userhead);
            holder.tv_poke_title = (TextView) convertView.findViewById(R.id.poke_title);
            holder.ll_poke_list = (LinearLayout) convertView.findViewById(R.id.poke_list);
            holder.btn_other = (TextView) convertView.findViewById(R.id.poke_other);
        }
    }

    @Override
    public void handleTemplateMessage(MessageViewHolder holder, final EMMessage message, int position) {
        final GetPoke pokeObj = parseMessage(message);
        // 清空控件
        holder.ll_poke_list.removeAllViewsInLayout();

        if (pokeObj != null) {
            holder.tv_poke_title.setText(pokeObj.title);

            //其它问题
            holder.btn_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 其它
                    ((ChatActivity) mActivity).handlePokeClick("keyboard", message);
                }
            });

            // 戳一下项
            ArrayList<GetPoke.PokeItem> pokeList = pokeObj.msgs;
            // A null or empty item list leaves only the title and the "other" button.
            if (pokeList != null) {//控件数量
                final int size = pokeList.size();

                if (size > 0) {
                    // One options object is built per bind and shared by every row. It shows the
                    // default order icon while loading and on failure, caches in memory and on
                    // disk, and decodes to RGB_565.
                    final DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.icon_order_type_default)
                            .showImageOnFail(R.drawable.icon_order_type_default)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();

                    for (int i = 0; i < size; i++) {
                        // 细线
                        ImageView line = new ImageView(mActivity);
                        // The divider height is 1 raw pixel, not 1 dp, so it stays one pixel thick
                        // on every screen density.
                        LayoutParams lineParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        line.setLayoutParams(lineParams);
                        // Divider ids are offset from the item index, for example the third item
                        // (i = 2) gets 10002.
                        line.setId(i + BASE_RESOURESE_ID);
                        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        line.setBackgroundResource(R.drawable.line);
                        holder.ll_poke_list.addView(line, lineParams);

                        // The 20 dp icon size is converted to pixels for the current screen and
                        // used by both row types.
                        int iconSize = ScreenUtils.Dp2Px(mActivity, 20);

                        // Type 1 rows are 39 dp tall and laid out horizontally. Each has an icon
                        // with a 25 dp left margin and a name limited to two lines with an
                        // ellipsis at the end, and the whole row is clickable.
                        if (pokeList.get(i).pokeType == POKE_TYPE_EXIST) { /** 固定问题 **/
                            // 选项
                            LinearLayout pokeItemll = new LinearLayout(mActivity);
                            LayoutParams subRemarkParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.Dp2Px(mActivity, 39));
                            pokeItemll.setLayoutParams(subRemarkParams);
                            pokeItemll.setOrientation(LinearLayout.HORIZONTAL);
                            pokeItemll.setGravity(Gravity.CENTER_VERTICAL);
                            // item图片
                            ImageView typeIcon = new ImageView(mActivity);
                            LayoutParams remarkTextParams = new LayoutParams(iconSize, iconSize);
                            remarkTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 25);
                            typeIcon.setLayoutParams(remarkTextParams);
                            typeIcon.setId(i + 1000);
                            ImageLoader.getInstance().displayImage(pokeList.get(i).pokeIcon, typeIcon, options);
                            pokeItemll.addView(typeIcon, remarkTextParams);
                            //item文本
                            TextView remarkContentText = new TextView(mActivity);
                            LayoutParams remarkContentTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            remarkContentTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 20);
                            // These layout params are replaced when addView below is called with
                            // remarkContentTextParams, so the 20 dp left margin is what takes
                            // effect.
                            remarkContentText.setLayoutParams(remarkTextParams);
                            remarkContentText.setId(i + 1001);
                            remarkContentText.setMaxLines(2);
                            remarkContentText.setEllipsize(TextUtils.TruncateAt.END);
                            remarkContentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            remarkContentText.setTextColor(mActivity.getResources().getColor(R.color.order_title_color));
                            // A final local holds this iteration's item so the click listener
                            // reports the item that was tapped.
                            final GetPoke.PokeItem poke = pokeList.get(i);
                            remarkContentText.setText(poke.pokeName);
                            pokeItemll.addView(remarkContentText, remarkContentTextParams);

                            holder.ll_poke_list.addView(pokeItemll, subRemarkParams);

                            pokeItemll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Outside a ChatActivity the tap does nothing. Inside one, it
                                    // forwards the item name and then starts an UploadTask with
                                    // "PokeInfoLog" and the item id.
                                    if (mActivity instanceof ChatActivity) {
                                        ((ChatActivity) mActivity).handlePokeClick(poke.pokeName, message);
                                        UploadTask task = new UploadTask(mActivity, "");
                                        task.execute("PokeInfoLog", poke.pokeId);
                                    }
                                }
                            });

                        } else if (pokeList.get(i).pokeType == POKE_TYPE_TOPIC) {/*** 选题 **/
                            LinearLayout pokeItemll = new LinearLayout(mActivity);
                            LayoutParams subRemarkParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.Dp2Px(mActivity, 39));
                            pokeItemll.setLayoutParams(subRemarkParams);
                            pokeItemll.setOrientation(LinearLayout.HORIZONTAL);
                            pokeItemll.setGravity(Gravity.CENTER_VERTICAL);
                            //item图片
                            ImageView typeIcon = new ImageView(mActivity);
                            LayoutParams remarkImageParams = new LayoutParams(iconSize, iconSize);
                            remarkImageParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 25);
                            typeIcon.setLayoutParams(remarkImageParams);
                            typeIcon.setId(i + 1000);
                            typeIcon.setBackgroundResource(R.drawable.icon_order_type_default);
                            ImageLoader.getInstance().displayImage(pokeList.get(i).pokeIcon, typeIcon, options);
                            pokeItemll.addView(typeIcon, remarkImageParams);
                            //主题文本，
                            TextView remarkText = new TextView(mActivity);
                            LayoutParams remarkTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            remarkTextParams.leftMargin = ScreenUtils.Dp2Px(mActivity, 20);
                            remarkTextParams.rightMargin = ScreenUtils.Dp2Px(mActivity, 10);
                            remarkText.setLayoutParams(remarkTextParams);
                            remarkText.setId(i + 1000);
                            remarkText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            remarkText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            remarkText.setTextColor(mActivity.getResources().getColor(R.color.order_detail_remark_color));
                            // As in the type 1 branch, the item is held in a final local so each
                            // row's listener keeps its own item.
                            final GetPoke.PokeItem poke = pokeList.get(i);
                            remarkText.setText(poke.pokeName);
                            pokeItemll.addView(remarkText, remarkTextParams);

                            holder.ll_poke_list.addView(pokeItemll, subRemarkParams);


                            remarkText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The same host check and logging as type 1 rows, triggered
                                    // from the text view only.
                                    if (mActivity instanceof ChatActivity) {
                                        ((ChatActivity) mActivity).handlePokeClick(poke.pokeName, message);
                                        UploadTask task = new UploadTask(mActivity, "");
                                        task.execute("PokeInfoLog", poke.pokeId);
                                    }
                                }
                            });
                        }
                    }
                }
            }

        }
    }


    /**
     * The payload decodes in two steps into GetPoke. A missing attribute or malformed JSON gives
     * null.
     */
    @Override
    protected GetPoke parseMessage(EMMessage message) {
        GetPoke pokeObj = null;
        try {
            String templateStr = message.getStringAttribute("template");
            if (!StringUtility.isNullOrEmpty(templateStr)) {
                // 解析json
                GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>() {
                });
                String content = temp.Content;
                if (!StringUtility.isNullOrEmpty(content)) {
                    pokeObj = JSON.parseObject(content,
                            new TypeReference<GetPoke>() {
                            });
                }
            }
        } catch (HyphenateException | JSONException e) {
            e.printStackTrace();
        }
        return pokeObj;
    }
}
