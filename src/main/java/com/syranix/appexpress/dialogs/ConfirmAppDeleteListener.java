/*
 * Callbacks a host implements to receive the yes or no answer from ConfirmAppDeleteDialogFragment.
 */
package com.syranix.appexpress.dialogs;

import com.syranix.quotes.shared.model.Collection;

public interface ConfirmAppDeleteListener {
	public void onCancelAppDelete(Collection theCollection);
	public void onConfirmAppDelete(Collection theCollection);
}
