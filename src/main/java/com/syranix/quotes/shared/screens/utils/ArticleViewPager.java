/*
 * ViewPager holding one ArticleViewPagerListener that, in onDestroy, asks its adapter to destroy
 * the pages it holds before dropping the listener.
 */
package com.syranix.quotes.shared.screens.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;

public class ArticleViewPager extends ViewPager{

	public ArticleViewPagerListener mListener;
	
	
	public ArticleViewPager(Context context) {
		super(context);		
	}
	
	public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);        
    }
	
	public void setListener(final ArticleViewPagerListener listener){
		this.mListener = listener;
	}
	
	public void releaseListener(final ArticleViewPagerListener listener){
		// Clears only when the caller's listener is still the registered one, so a stale release
		// does not remove a newer listener.
		if (this.mListener == listener ){
			this.mListener = null;
		}
	}
	
	public void onDestroy(){
		final int totInitial =  getChildCount();
		// The count is taken once, and each pass hands the adapter position 0 with the current
		// first child.
		for (int i=0; i<totInitial; i++){
			getAdapter().destroyItem(this, 0, getChildAt(0));			
		}
		this.mListener = null;
	}
}
