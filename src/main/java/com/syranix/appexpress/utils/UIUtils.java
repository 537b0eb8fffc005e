package com.syranix.appexpress.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

/**
 * Device and UI helpers.
 */
public class UIUtils {

	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * @return true on large and extra large screens
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static float convertDpToPixel(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * @return height in pixels of the action bar of the context's theme
	 *         (?attr/actionBarSize), 0 if the theme has none
	 */
	public static int calculateActionBarSize(Context context) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
				new int[] { android.support.v7.appcompat.R.attr.actionBarSize });
		int size = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return size;
	}
}
