/*
 * Reports a frequency list item that was toggled, with its position and checked state.
 */
package com.syranix.appexpress.interfaces;

public interface AboutFreqAdapterListener
{
	void onItemAboutFreqClicked (int position, boolean checked);
}
