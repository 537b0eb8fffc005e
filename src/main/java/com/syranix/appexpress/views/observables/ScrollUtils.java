package com.syranix.appexpress.views.observables;

/**
 * Colour helper for the toolbar fade.
 */
public class ScrollUtils {

	/**
	 * Returns baseColor with its alpha replaced by alpha (0 to 1, clamped), e.g. 0.5 gives 0x7F.
	 */
	public static int getColorWithAlpha(float alpha, int baseColor) {
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		int rgb = 0x00ffffff & baseColor;
		return a + rgb;
	}
}
