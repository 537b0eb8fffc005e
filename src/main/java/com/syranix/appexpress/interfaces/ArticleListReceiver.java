/*
 * Receives a list of articles and a flag that turns the loading state on or off.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

import java.util.List;

public interface ArticleListReceiver
{
	public void setArticles (List<Article> articles);
	public void setLoading (boolean value);
}
