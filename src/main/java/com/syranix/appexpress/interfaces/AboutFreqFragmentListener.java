/*
 * Tells the host, with no arguments, that a frequency list item was clicked.
 */
package com.syranix.appexpress.interfaces;

public interface AboutFreqFragmentListener
{
	void onListFreqItemClicked ();
}
