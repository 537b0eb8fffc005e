/*
 * Reports an item toggled in a collections list, with its position and checked state.
 */
package com.syranix.appexpress.interfaces;

public interface AboutCollsAdapterListener
{
	void onItemAboutCollsClicked (int position, boolean checked);
}
