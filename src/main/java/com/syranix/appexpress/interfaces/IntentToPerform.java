/*
 * Supplies an Android Intent for a caller to act on.
 */
package com.syranix.appexpress.interfaces;

import android.content.Intent;

public interface IntentToPerform
{
	public Intent getIntent ();
}
