/*
 * Callback with no arguments for a load-more tap.
 */
package com.syranix.appexpress.interfaces;

public interface LoadMoreTapHandler
{
	public void onLoadMoreTap ();
}
