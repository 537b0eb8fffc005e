/*
 * Callback that receives the article a share action targets.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ArticleShareHandler
{
	public void onArticleShare (Article article);
}
