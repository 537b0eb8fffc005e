/*
 * Asks the user to confirm removing a collection and reports the answer to the hosting activity
 * through ConfirmAppDeleteListener, passing back the collection it was created with. newInstance
 * stores the collection and retains the fragment, so the field outlives activity recreation and
 * both buttons still report the same collection. The hosting activity must implement the listener,
 * because each button casts getActivity() to it.
 */
package com.syranix.appexpress.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syranix.appexpress.R;
import com.syranix.quotes.shared.model.Collection;

public class ConfirmAppDeleteDialogFragment extends DialogFragment {
	protected Collection theCollection;
	
	public static ConfirmAppDeleteDialogFragment newInstance(Collection theCollection) {
		ConfirmAppDeleteDialogFragment frag = new ConfirmAppDeleteDialogFragment();
		frag.setTheCollection(theCollection);
		frag.setRetainInstance(true);
		return frag;
	}
	
	public void setTheCollection(Collection col) {
		this.theCollection = col;
	}

	@Override
	public void onDestroyView() {
		// the retained dialog stays open when the screen is recreated
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// As in the notice dialog, a null collection still gives a message, only without a title.
		String title = (theCollection!=null)?theCollection.getTitle():"";
			
		return new AlertDialog.Builder(getActivity())
		.setMessage(String.format(getResources().getString(R.string.dialog_unsus_text), title))
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			// Both answers reach the activity, and the collection passed back is null if none was
			// given to newInstance.
			public void onClick(DialogInterface dialog, int whichButton) {
				((ConfirmAppDeleteListener) getActivity()).onCancelAppDelete(theCollection);
			} }
				)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((ConfirmAppDeleteListener) getActivity()).onConfirmAppDelete(theCollection);
					} })
					.create();
	} 
}
