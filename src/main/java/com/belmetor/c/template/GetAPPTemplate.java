/*
 * Defines what each message template implements: initView binds a holder's views, then
 * handleTemplateMessage parses the message through parseMessage and fills those views.
 */
package com.belmetor.c.template;

import android.view.View;

import com.belmetor.c.holder.MessageViewHolder;
import com.hyphenate.chat.EMMessage;

public abstract class GetAPPTemplate {
	
	public abstract void initView(View convertView,MessageViewHolder holder);
	public abstract void handleTemplateMessage(MessageViewHolder holder, EMMessage message, int position);
	protected abstract Object parseMessage(EMMessage message);

}
