/*
 * Reads the display metrics from the context's resources on every call, keeping no cached value.
 */
package com.ralnoro.iwawadraw.utils;

import android.content.Context;

/**
 * Screen size and unit conversion from the display metrics.
 */
public class ScreensUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest dip: 3 px at density 2 gives 1.5 +
		// 0.5, which truncates to 2.
		return (int) (pxValue / scale + 0.5f);
	}
}
