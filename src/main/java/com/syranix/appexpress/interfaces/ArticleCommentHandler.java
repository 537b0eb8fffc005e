/*
 * Callback that receives the article a comment action targets.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ArticleCommentHandler
{
	public void onArticleComment (Article article);
}
