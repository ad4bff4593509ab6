/*
 * Converts sizes using display density, multiplying for dp→px and dividing by the font scale for
 * px→sp, then rounding to the nearest integer.
 */
package com.renlera.yinwan.util;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class AppUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values; for example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 sp
	 */
	public static int px2sp(Context context, int pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
