/*
 * Tells the host, with no arguments, that the time dialog changed the time.
 */
package com.syranix.appexpress.interfaces;

public interface AboutTimeDialogFragmentListener {
	void onTimeChanged ();
}
