/*
 * Callback with no arguments, so listeners must look up the selected category elsewhere.
 */
package com.syranix.appexpress.interfaces;

public interface FilterDialogFragmentListener
{
	public void onCategorySelected ();
}
