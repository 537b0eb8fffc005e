/*
 * Holds a width and a height in pixels and works out the orientation from them.
 */
package com.syranix.quotes.shared.model;

/**
 * Screen size in pixels (see ScreenUtils.getScreen).
 */
public class Screen {
	private int width;
	private int height;

	public Screen() {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * A square screen counts as portrait; for example, 1080x1080 gives true.
	 */
	public boolean isPortrait() {
		return height >= width;
	}
}
