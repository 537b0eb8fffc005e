/*
 * Callback that receives the article whose video should play.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ArticleVideoPlayHandler
{
	public void onArticleVideoPlay (Article article);
}
