/*
 * Derives font sizes from a view's pixel size and the screen density. calculateTextFontSize maps
 * density-independent area onto 22 to 48, calculateTitleFontSize takes 60% of that, and
 * getTextSize rescales a size by the system density.
 */
package com.syranix.quotes.shared.views.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ViewsUtils {

	public static float calculateTextFontSize(Context context, int width, int height) {
		float density = context.getResources().getDisplayMetrics().density;

		// For example, 800 by 1200 px at density 2 gives 240000, so the last branch returns 22 +
		// 100000 / 33000, about 25.03.
		double size = width * height / Math.pow(density, 2);

		float mFontSize;

		if (size <= 140000)
			mFontSize = 22;

		else if (size >= 1000000)
			mFontSize = 48;

		else
			mFontSize = (float) (22 + (size - 140000) / 33000);

		return mFontSize;
	}

	public static float calculateTitleFontSize(Context context, int width, int height) {
		return calculateTextFontSize(context, width, height) * 0.6f;
	}

	public static float getTextSize(float mDpiSize) {
		
		DisplayMetrics mMetrics = Resources.getSystem().getDisplayMetrics();
		float mFinalSize = 1;

		// Densities other than those listed fall to the last branch, which uses factor 1.995.
		if (mMetrics.density <= 1)
			return mDpiSize;

		else if (mMetrics.density == 1.5f)
			mFinalSize = mDpiSize * 1.0f / 1.5f;

		else if (mMetrics.density == 2)
			mFinalSize = mDpiSize * 1.1f / 2;

		else if (mMetrics.density == 3)
			mFinalSize = mDpiSize * 1.8f / 3;

		else
			mFinalSize = mDpiSize * 1.995f / mMetrics.density;

		return mFinalSize;
	}
}
