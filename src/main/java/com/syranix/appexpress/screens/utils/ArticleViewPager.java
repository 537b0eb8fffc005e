/*
 * A ViewPager that holds an ArticleViewPagerListener and can tear down its pages. A listener is
 * attached with setListener and dropped with releaseListener or onDestroy. onDestroy asks the
 * adapter to destroy each child page and then clears the listener.
 */
package com.syranix.appexpress.screens.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;

public class ArticleViewPager extends ViewPager {

	/* Constructor *********************************************************************************/

	public ArticleViewPager(Context context) {
		super(context);
	}

	public ArticleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* Listener ************************************************************************************/

	public ArticleViewPagerListener mListener;

	public void setListener(ArticleViewPagerListener pListener) {
		mListener = pListener;
	}

    // Drops the listener only if it is still the given one, so a destroyed activity isn't kept referenced.
    public void releaseListener(ArticleViewPagerListener pListener) {
        if(mListener == pListener) {
            mListener = null;
        }
    }

    /* OnDestroy ***********************************************************************************/

    public void onDestroy() {

        // The child count is fixed before the loop. Each pass hands the adapter position 0 and
        // whatever child is first at that moment, so pages are destroyed from the front.
        int totInitial = this.getChildCount();
        PagerAdapter mAdapter = this.getAdapter();

        for (int j = 0; j < totInitial; j++) {
            mAdapter.destroyItem(this, 0, this.getChildAt(0));
        }

        // The listener is cleared after the pages are gone, so nothing keeps a reference to it.
        mListener = null;
    }
}
