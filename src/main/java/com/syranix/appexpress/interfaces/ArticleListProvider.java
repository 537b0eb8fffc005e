/*
 * Starts or cancels article retrieval; neither method returns a result.
 */
package com.syranix.appexpress.interfaces;

public interface ArticleListProvider
{
	public void startRetrievingArticles ();
	public void cancelRetrieve ();
}
