/*
 * Click callback for an article item in a bird view adapter.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface BirdViewAdapterListener
{
	public void onItemBirdViewClick (Article article);
}
