/*
 * Takes an article list and returns the list to use, with its first article set.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.Article;

import java.util.List;

public interface FirstArticleInList
{
	public List<Article> setFirstArticleInList(List<Article> articles);
}
