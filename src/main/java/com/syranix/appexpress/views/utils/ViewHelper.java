package com.syranix.appexpress.views.utils;

import android.view.View;

/**
 * View translation helpers used by the collection header scroll code.
 */
public class ViewHelper {

	public static float getTranslationY(View view) {
		return view.getTranslationY();
	}

	public static void setTranslationY(View view, float translationY) {
		view.setTranslationY(translationY);
	}
}
