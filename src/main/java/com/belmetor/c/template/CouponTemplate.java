/*
 * Renders a chat message that carries a single coupon. parseMessage reads the coupon from the
 * message's "template" attribute, and handleTemplateMessage fills the coupon views bound by
 * initView and shows the send state. Views are updated only when parsing yields a coupon, so
 * otherwise a reused holder keeps its previous content. Messages whose status is none of success,
 * fail or in progress are handed to the adapter to send.
 */
package com.belmetor.c.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.R;
import com.belmetor.c.activity.ContextMenu;
import com.belmetor.c.adapter.MessageAdapter;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.bean.GetTemplate;
import com.belmetor.c.holder.MessageViewHolder;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.CircleImageView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class CouponTemplate extends GetAPPTemplate{

	/**
	 * Cast to Activity on long press, so it must be an Activity.
	 */
	private Context mContext;
	/**
	 * Used only to send messages whose status is not success, fail or in progress.
	 */
	private MessageAdapter adapter;
    public CouponTemplate(Context context, MessageAdapter adapter) {
        mContext = context;
        this.adapter = adapter;
    }

	@Override
	public void initView(View convertView, MessageViewHolder holder) {
		if (convertView != null) {
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
			holder.message_item_rl = (RelativeLayout) convertView.findViewById(R.id.message_item); 
			holder.coupon_up_rl = (RelativeLayout)convertView.findViewById(R.id.coupon_up_rl); 
			holder.coupon_title= (TextView)convertView.findViewById(R.id.coupon_title); 
			holder.coupon_desc= (TextView)convertView.findViewById(R.id.coupon_desc); 
			holder.coupon_amount= (TextView)convertView.findViewById(R.id.coupon_amount); 
			holder.coupon_date= (TextView)convertView.findViewById(R.id.coupon_date); 
			holder.coupon_status= (TextView)convertView.findViewById(R.id.coupon_status); 
		}
	}

	@Override
	public void handleTemplateMessage(MessageViewHolder holder, EMMessage message, final int position) {
		GetCoupon couponObj = parseMessage(message);
    	if(couponObj != null){
    		holder.message_item_rl.setOnLongClickListener(new View.OnLongClickListener() {
    	            @Override
    	            public boolean onLongClick(View arg0) {
    	            	Intent intent = new Intent(mContext, ContextMenu.class);
    	            	intent.putExtra("position", position);
    	            	intent.putExtra("type", EMMessage.Type.TXT.ordinal());
    	            	// This marks the context menu request as coming from a template message.
    	            	intent.putExtra("isTemplate", true);
    	            	((Activity)mContext).startActivityForResult(intent,3);
    	                return true;
    	            }
    	        });
    		
    		
    		// ticketColor must be a colour string such as "#FF5500"; Color.parseColor throws on a
    		// malformed value.
    		int bgcolor = Color.parseColor(couponObj.ticketColor); 
    		// mutate() gives this view its own drawable state, so the new colour does not spread
    		// to other views sharing the same background. The background must be a
    		// GradientDrawable or the cast fails.
    		GradientDrawable bgShape = (GradientDrawable)holder.coupon_up_rl.getBackground().mutate();
    		bgShape.setColor(bgcolor);
    		holder.coupon_title.setText(couponObj.name);
    		holder.coupon_desc.setText(couponObj.ticketRuleDesc);
    		holder.coupon_amount.setText(couponObj.ticketAmtDesc);
    		holder.coupon_date.setText(getDateString(couponObj));
    		int status = couponObj.status;
    		// Only statuses 4 and 5 show the label with its description. Any other status hides
    		// it, which also clears a label left by a reused holder.
    		if(4 == status || 5 == status){
    			holder.coupon_status.setVisibility(View.VISIBLE);
    			holder.coupon_status.setText(couponObj.statusDesc);
    		}else{
    			holder.coupon_status.setVisibility(View.GONE);
    		}
    		// INPROGRESS shows the spinner but leaves the status icon as it was.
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
	            break;
	        default:
	            // 发送消息
	            adapter.sendMsgInBackground(message, holder);
	        }
    	}
    }
	
	/**
	 * Joins the formatted start and end times with " - ", giving "start - end".
	 */
	private String getDateString(GetCoupon coupon){
		return StringUtility.getFormateDateString(coupon.useStartTime) + " - " + StringUtility.getFormateDateString(coupon.useEndTime);
	}


	@Override
    protected GetCoupon parseMessage(EMMessage message) {
    	// Returns null when the attribute or its Content is empty, or when either parse fails.
    	GetCoupon couponObj = null;
         try {
             String templateStr = message.getStringAttribute("template");
             if (!(StringUtility.isNullOrEmpty(templateStr)))
             {
                 GetTemplate temp = JSON.parseObject(templateStr, new TypeReference<GetTemplate>(){});
                 String content = temp.Content;
                 if(!(StringUtility.isNullOrEmpty(content))){
                	 // Content here is the coupon object itself, with no "msgs" wrapper as in the
                	 // article template.
                	 couponObj = JSON.parseObject(content, new TypeReference<GetCoupon>(){});
                 }
             }
         } catch (HyphenateException | JSONException e) {
             e.printStackTrace();
         }
         return couponObj;
    }
	
}
