/*
 * Handles a favorite action on an article when not active.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ArticleFavWhenNotActiveHandler
{
	public void onArticleFavNotActive (Article article);
}
