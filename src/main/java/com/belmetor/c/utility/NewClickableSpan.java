/*
 * A clickable text span that hands its stored text to a TextViewClickable.SpanClickListener on
 * click and draws that text white without an underline.
 */
package com.belmetor.c.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class NewClickableSpan extends ClickableSpan implements View.OnClickListener {
	private final TextViewClickable.SpanClickListener clickListener;
	private    int              position;
	private String text;

	public NewClickableSpan(TextViewClickable.SpanClickListener clickListener, String text) {
		this.clickListener = clickListener;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		clickListener.click(text);

	}

	@Override
	public void updateDrawState(TextPaint ds) {// 重写父类的方法
		// The parent sets link color and underline first; both are then overridden.
		super.updateDrawState(ds);
		ds.setColor(Color.WHITE);
		ds.setUnderlineText(false); // 去掉下划线
	}
}
