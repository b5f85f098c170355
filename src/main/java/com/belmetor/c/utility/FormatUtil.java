package com.belmetor.c.utility;

import android.content.Context;

import com.belmetor.c.R;

public class FormatUtil {

	/**
	 * 完善资料提示 as HTML, with the nickname in the main colour.
	 */
	public static String getFormatString(Context context, String nickName) {
		String nick = String.format("<font color=\"#%06X\">", context.getResources().getColor(R.color.main_color) & 0xFFFFFF)
				+ android.text.TextUtils.htmlEncode(nickName == null ? "" : nickName) + "</font>";
		return context.getString(R.string.complete_info_tip, nick);
	}
}
