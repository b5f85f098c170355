package com.belmetor.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：粘贴时只取纯文本
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// 粘贴按纯文本处理，不带入格式
		if (id == android.R.id.paste) {
			id = android.R.id.pasteAsPlainText;
		}
		return super.onTextContextMenuItem(id);
	}
}
