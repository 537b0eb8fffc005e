/*
 * Extends the shared article activity contract with a collection-loaded callback.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;

public interface ArticleBaseActivityAppExpress extends ArticleBaseActivity
{
	public void onCollectionLoaded ();
}
