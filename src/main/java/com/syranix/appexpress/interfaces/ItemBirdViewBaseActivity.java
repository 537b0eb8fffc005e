/*
 * Activity hook that triggers sharing of a given article.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ItemBirdViewBaseActivity
{
	public void triggerShare (Article article);
}
