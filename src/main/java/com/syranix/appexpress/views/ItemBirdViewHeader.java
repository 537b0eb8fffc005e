/*
 * A FrameLayout spacer: its height constructor gives it layout params that match the parent's
 * width and use the given value as a fixed height in pixels. The other constructors leave its
 * layout params unset.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ItemBirdViewHeader extends FrameLayout {
	
	private int mHeight=0;

	public ItemBirdViewHeader(Context context) {
		super(context);
		
	}
	
	public ItemBirdViewHeader(Context context, int height) {
		super(context);
		this.mHeight = height;
		
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		
		this.setLayoutParams(llp);
	}

	public ItemBirdViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemBirdViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
