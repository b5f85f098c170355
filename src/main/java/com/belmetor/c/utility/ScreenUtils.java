/*
 * Converts dp to pixels rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package com.belmetor.c.utility;

import android.content.Context;

public class ScreenUtils {

	/**
	 * dp转px
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
