/*
 * Adds nothing to EditText but the layout-inflation constructor, so it behaves as a plain
 * EditText.
 */
package com.belmetor.c.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框（布局中使用）
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
