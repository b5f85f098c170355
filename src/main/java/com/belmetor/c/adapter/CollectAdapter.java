/*
 * Shows saved (collected) items in a list, choosing one of four row layouts from each item's
 * merged messages: one text, one image, two texts, or an image with a text. getItemViewType sorts
 * each item by how many entries mergeMsg has and whether any of them has msgType 3. getView uses
 * that same type to inflate the layout on first use and to pick which message fields fill it. Each
 * row also gets a strip of circular avatars, built from at most six icon URLs and loaded through
 * the shared ImageLoader, plus a formatted creation time. The list is held by reference, so
 * removals made here change the caller's list too.
 */
package com.belmetor.c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetCollect;
import com.belmetor.c.bean.GetMergeMsg;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {

    /**
     * Row layout codes; the four values 0 to 3 match MAX_TYPE_COUNT.
     */
    private static final int COLLECT_TYPE_SINGLE_TXT = 0;
    private static final int COLLECT_TYPE_SINGLE_IMAGE = 1;
    private static final int COLLECT_TYPE_DOUBLE_TXT = 2;
    private static final int COLLECT_TYPE_IMAGE_TXT = 3;
    private static final int MAX_TYPE_COUNT = 4;
    /**
     * Added to an avatar's index to form its view id, so the avatars in one row get ids 1000, 1001
     * and so on.
     */
    private static final int RESOURCE_ID_BASE = 1000;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The same list object the caller passed in, not a copy; every count, lookup and removal works
	 * on it directly.
	 */
	private ArrayList<GetCollect> mCollectList;

	public CollectAdapter(Context context, ArrayList<GetCollect> collectList) {
		this.mContext = context;
		this.mCollectList = collectList;
		mInflater = LayoutInflater.from(mContext);
	}
	/**
	 * 从列表中删除某条项目
	 * @param entity
	 */
	public void refreshList(GetCollect entity) {
	    // Matching uses GetCollect's equals, and only the first equal element is removed; with no
	    // match nothing changes and no redraw is requested.
	    if (mCollectList.contains(entity)) {
            mCollectList.remove(entity);
            notifyDataSetChanged();
        }
    }
	
	/**
	 * 刷新列表
	 * 
	 * @param collectList
	 */
	public void refreshList(ArrayList<GetCollect> collectList) {
	    // Replaces only the reference held here; the new list becomes what getCount, getItem and
	    // getView read.
	    mCollectList = collectList;
	}

	@Override
	public int getCount() {
		return mCollectList.size();
	}

	@Override
	public GetCollect getItem(int position) {
		return mCollectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
        // Stays -1 when the item or its mergeMsg list is null, or when the list holds a number of
        // messages other than one or two.
        int result = -1;
        GetCollect collect = getItem(position);
        if (collect != null) {
            ArrayList<GetMergeMsg> mergeMsgList = collect.mergeMsg;
            if (mergeMsgList != null) {
                int msgCount = mergeMsgList.size();
                if (1 == msgCount) {
                    int msgType = mergeMsgList.get(0).msgType;
                    // msgType 3 marks an image message, whose msgContent getView loads as an image
                    // URL.
                    if (3 == msgType) {
                        // image
                        result = COLLECT_TYPE_SINGLE_IMAGE;
                    } else {
                        // text or else
                        result = COLLECT_TYPE_SINGLE_TXT;
                    }
                } else if (2 == msgCount) {
                    // Either position can hold the image: types (1, 3) and (3, 1) both give
                    // COLLECT_TYPE_IMAGE_TXT, while (1, 2) gives COLLECT_TYPE_DOUBLE_TXT.
                    if (3 == mergeMsgList.get(0).msgType || 3 == mergeMsgList.get(1).msgType) {
                        // contains one image
                        result = COLLECT_TYPE_IMAGE_TXT;
                    } else {
                        // all are text or others
                        result = COLLECT_TYPE_DOUBLE_TXT;
                    }
                } else {
                    result = -1;
                }
            }
        }
        return result;
    }
	
	@Override
    public int getViewTypeCount() {
        // One count per COLLECT_TYPE_ constant; the list view hands a recycled convertView only to
        // rows that report the same type.
        return MAX_TYPE_COUNT;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        if (mCollectList != null && mCollectList.size() != 0) {

            ViewHolder holder = null;
            // Computed first because it picks the layout to inflate and, further down, which
            // messages fill it.
            int type = getItemViewType(position);

            GetCollect collect = getItem(position);
            ArrayList<String> iconUrlList = collect.iconList;
            int iconListSize = 0;

            // Trims the item's own icon list to its first six URLs, removing from the end so
            // earlier indices stay valid; nine URLs lose indices 8, 7 and 6. The trim stays in the
            // stored item.
            if (iconUrlList != null) {
                int size = iconUrlList.size();
                if (size > 6) {
                    for (int i = size - 1; i >= 6; i--) {
                        iconUrlList.remove(i);
                    }
                }
                iconListSize = iconUrlList.size();
            }

            // Built on each bind; the same placeholder shows while an avatar loads and when
            // loading fails, and RGB_565 uses half the bitmap memory of ARGB_8888.
            DisplayImageOptions avatorOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_collect_avator_default)
                    .showImageOnFail(R.drawable.icon_collect_avator_default).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            // A new row caches only the views its layout has: image_collect for the two image
            // layouts, message2 for the double text layout; the others stay null.
            if (convertView == null) {
                holder = new ViewHolder();

                // A row of type -1 (no mergeMsg, or not one or two messages) shows only its time
                // and avatars, in the single text layout.
                if (type == COLLECT_TYPE_SINGLE_TXT || type == -1) {
                    convertView = mInflater.inflate(R.layout.item_collect_single_txt, null);
                } else if (COLLECT_TYPE_SINGLE_IMAGE == type) {
                    convertView = mInflater.inflate(R.layout.item_collect_single_image, null);
                    holder.image_collect = (ImageView) convertView.findViewById(R.id.image_collect);
                } else if (COLLECT_TYPE_IMAGE_TXT == type) {
                    convertView = mInflater.inflate(R.layout.item_collect_image_txt, null);
                    holder.image_collect = (ImageView) convertView.findViewById(R.id.image_collect);
                } else if (COLLECT_TYPE_DOUBLE_TXT == type) {
                    convertView = mInflater.inflate(R.layout.item_collect_double_txt, null);
                    holder.message2 = (TextView) convertView.findViewById(R.id.message2);
                }

                holder.avator_rl = (LinearLayout) convertView.findViewById(R.id.avator_rl);
                holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
                holder.message1 = (TextView) convertView.findViewById(R.id.message1);
                convertView.setTag(holder);
            } else {
                // A recycled row still holds the avatars from its last bind, so they are cleared
                // before new ones are added.
                holder = (ViewHolder) convertView.getTag();
                holder.avator_rl.removeAllViews();
            }
                
                // Add avatar views dynamically
                int px = ScreenUtils.Dp2Px(mContext, 25);
                // Avatar children are added on every bind, one for each icon of this item.
                // leftMargin is 20 raw pixels, while the avatar size is 25dp.
                if (iconUrlList != null && iconListSize > 0) {
                    for (int i = 0; i < iconListSize; i++) {
                        CircleImageView avator = new CircleImageView(mContext);
                        LinearLayout.LayoutParams avatorParams = new LinearLayout.LayoutParams(px, px);
                        avatorParams.leftMargin = 20;
                        avator.setLayoutParams(avatorParams);
                        // Ids run upward from 1000 by index, so three icons give 1000, 1001 and
                        // 1002.
                        avator.setId(i + RESOURCE_ID_BASE);
                        avator.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        holder.avator_rl.addView(avator, avatorParams);
                    }
                } else if (iconListSize == 0) {
                    // With a null or empty icon list a single placeholder avatar is still added,
                    // with id 1001, so the strip always has at least one child.
                    CircleImageView avator = new CircleImageView(mContext);
                    LinearLayout.LayoutParams avatorParams = new LinearLayout.LayoutParams(px, px);
                    avatorParams.leftMargin = 20;
                    avator.setLayoutParams(avatorParams);
                    avator.setId(RESOURCE_ID_BASE + 1);
                    avator.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    holder.avator_rl.addView(avator, avatorParams);
                }

                if (type == COLLECT_TYPE_SINGLE_TXT) {
                    
                    // Single text: one line that combines the sender's nickname and the message
                    // text, rendered as HTML.
                    holder.message1.setText(Html.fromHtml(StringUtility.getCollectTxt(mContext, collect.mergeMsg.get(0).fromNickName, 
                            collect.mergeMsg.get(0).msgContent)));
                    
                } 
                else if (COLLECT_TYPE_SINGLE_IMAGE == type) {
                    
                    // Single image: the text line carries only the sender's nickname, while
                    // msgContent is loaded as an image URL; the load is skipped when that URL is
                    // null or empty.
                    holder.message1.setText(Html.fromHtml(StringUtility.getCollectNickTxt(mContext, collect.mergeMsg.get(0).fromNickName)));
                    if (!StringUtility.isNullOrEmpty(collect.mergeMsg.get(0).msgContent)) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon_collect_big_default)
                        .showImageOnFail(R.drawable.icon_collect_big_default).cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        
                        ImageLoader.getInstance().displayImage(collect.mergeMsg.get(0).msgContent, holder.image_collect, options);
                    }
                }
                else if (COLLECT_TYPE_IMAGE_TXT == type) {
                    // The message with msgType 3 supplies the image URL and the other one the text.
                    int imageIndex = 3 == collect.mergeMsg.get(0).msgType ? 0 : 1;
                    if (!StringUtility.isNullOrEmpty(collect.mergeMsg.get(imageIndex).msgContent)) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon_collect_small_default)
                        .showImageOnFail(R.drawable.icon_collect_small_default).cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        
                        ImageLoader.getInstance().displayImage(collect.mergeMsg.get(imageIndex).msgContent, holder.image_collect, options);
                    }
                    // Trace: if mergeMsg.get(0) is the image, imageIndex is 0 and the text comes
                    // from index 1; otherwise imageIndex is 1 and the text comes from index 0.
                    holder.message1.setText(Html.fromHtml(StringUtility.getCollectTxt(mContext, collect.mergeMsg.get(1 - imageIndex).fromNickName, 
                            collect.mergeMsg.get(1 - imageIndex).msgContent)));
                    
                }
                else if (COLLECT_TYPE_DOUBLE_TXT == type) {
                    // Two texts: each message fills its own line, in list order.
                    holder.message1.setText(Html.fromHtml(StringUtility.getCollectTxt(mContext, collect.mergeMsg.get(0).fromNickName, 
                            collect.mergeMsg.get(0).msgContent)));
                    holder.message2.setText(Html.fromHtml(StringUtility.getCollectTxt(mContext, collect.mergeMsg.get(1).fromNickName,
                            collect.mergeMsg.get(1).msgContent)));
                }
                
            // The time is set for every type, including -1.
            holder.time_txt.setText(StringUtility.getFormatDateStr(collect.createTime));
            // set avator
            int count = holder.avator_rl.getChildCount();
            
            // count equals the avatars just added, so with any icons the two sizes match and
            // avatar i loads URL i; four URLs give four children and four loads. With no icons
            // iconListSize is 0 and count is 1, so the lone placeholder gets the default drawable
            // as its background and no image is loaded.
            if (iconListSize >= count) {
                for (int i = 0; i < count; i++) {
                    CircleImageView avator = (CircleImageView)holder.avator_rl.getChildAt(i);
                    ImageLoader.getInstance().displayImage(iconUrlList.get(i), avator, avatorOptions);
                }
            } else if (iconListSize == 0 && count == 1){
                CircleImageView avator = (CircleImageView)holder.avator_rl.getChildAt(0);
                avator.setBackgroundResource(R.drawable.icon_collect_avator_default);
            }
        }
		return convertView;
	}

	/**
	 * Caches child view lookups for one inflated row and is stored as that row's tag; fields
	 * missing from a layout stay null.
	 */
	class ViewHolder {
	    LinearLayout avator_rl;
	    ImageView image_collect;
	    TextView message1;
	    TextView message2;
	    TextView time_txt;
	}
}
