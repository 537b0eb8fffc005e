/*
 * Tells the host that collection notification settings have changed.
 */
package com.syranix.appexpress.interfaces;

public interface AboutCollsFragmentListener
{
	void onNotifsCollsChanged ();
}
