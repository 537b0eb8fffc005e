/*
 * Feeds a ViewPager with one themed page per article plus a final end-of-collection page whose
 * button notifies a listener. getCount reports one more page than there are articles, and
 * getItemViewType maps every position past the last article to the end page. For each position,
 * instantiateItem either builds an article view through ThemeFactory or inflates the end layout.
 * An ad height received through onAdStateChanged only affects pages built afterwards, and
 * onDestroy drops the context, list and listener so getCount then returns 0.
 */
package com.syranix.quotes.shared.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;
import com.syranix.quotes.shared.listeners.OnEndOfCollectionListener;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.views.ArticleView;

import java.util.List;

public class AsyncAdapter extends PagerAdapter implements ArticleViewPagerListener {

	protected List<Article> mArticles = null;
	protected int adsHeightPx = 0;
	private Context mContext;
	protected OnEndOfCollectionListener mListener;

	private static final int TYPE_COLLECTION_ITEMS = 0;
	private static final int TYPE_NO_MORE_ITEMS = 1;
	
	
	public AsyncAdapter (Context context, List<Article> articles, int adsHeightPx, OnEndOfCollectionListener listener) {
		mArticles = articles;
		mContext = context;
		this.adsHeightPx = adsHeightPx;
		mListener = listener;
	}
	
	/**
	 * Returns null for any position at or past the end of the list, such as the end page at index
	 * size.
	 */
	public Article getItem(int position) {
		return ( (mArticles != null) && (position < mArticles.size()) ) ? mArticles.get(position) : null;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) { 
		((ViewPager) container).removeView((View) object);
	
		// Article pages get their onDestroyView teardown after removal; the end page is a plain
		// inflated view and gets none.
		if (object instanceof ArticleView) {
			((ArticleView)object).onDestroyView();
		}        
    }
    
    /*
     * @see android.support.v4.view.PagerAdapter#getCount()
     * Plus one to have the end of collection view added at the end of the pager adapter
     */
    @Override
    public int getCount() {
    	// A null list, including after onDestroy, yields no pages at all rather than a lone end
    	// page.
    	return (mArticles != null) ? mArticles.size() + 1 : 0;
    }
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        int itemViewType = getItemViewType(position);
        if(itemViewType == TYPE_COLLECTION_ITEMS) {
        	final Article theArticle = getItem(position);
	        if (theArticle == null)
	        	return null;
	        view = ThemeFactory.getArticleView(mContext, theArticle, adsHeightPx);
	        ((ViewPager) container).addView(view, 0);
        } else if (itemViewType == TYPE_NO_MORE_ITEMS) {
        	LayoutInflater inflater = LayoutInflater.from(container.getContext());
        	view = inflater.inflate(R.layout.end_of_collection, container, false);
        	Button noMoreItemsButton = (Button) view.findViewById(R.id.button_end_collection);
        	noMoreItemsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener  != null)
						mListener.onEndOfCollection();
					// Clearing the listener makes the end-of-collection callback fire at most once
					// per adapter, however often the button is tapped.
					mListener = null;
				}
			});
        	((ViewPager) container).addView(view, 0);
        }
        return view;
    }
	

	@Override
	public boolean isViewFromObject(View view, Object object) {		
		// instantiateItem returns the page view itself as the key object, so matching a page
		// reduces to equality with that view.
		return view.equals(object);
	}
	
	@Override
	public Parcelable saveState() {

		// Returning null here, with an empty restoreState, means no pager state is persisted;
		// pages are rebuilt from mArticles.
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
	}
	
	@Override
	public void onAdStateChanged(int adHeight) {
		adsHeightPx = adHeight;
	}
	
	public void onDestroy() {
		mContext = null;
		mArticles = null;
		mListener = null;
	}
	
    public int getItemViewType(int position) {
        // With 3 articles, positions 0 to 2 are article pages and position 3 is the end page; a
        // null list makes every position the end type.
        return (mArticles != null && position < mArticles.size() ) ? TYPE_COLLECTION_ITEMS : TYPE_NO_MORE_ITEMS;
    } 
}
