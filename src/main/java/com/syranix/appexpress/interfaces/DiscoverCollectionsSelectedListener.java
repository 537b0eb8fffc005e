/*
 * Callback with no arguments, signalling that discover collections was selected.
 */
package com.syranix.appexpress.interfaces;

public interface DiscoverCollectionsSelectedListener
{
	public void onDiscoverCollectionsSelected ();
}
