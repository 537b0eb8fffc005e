/*
 * Subscribe tap callback that passes only a boolean, with no collection.
 */
package com.syranix.appexpress.interfaces;

public interface CollectionSubscribeTapHandler
{
	public void onSubscribeTap (boolean value);
}
