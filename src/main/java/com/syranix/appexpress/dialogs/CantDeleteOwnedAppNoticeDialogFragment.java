/*
 * Shows a one-button notice that the given collection cannot be removed, with the collection's
 * title formatted into the message. The collection is kept in a field and the fragment is
 * retained, so the same instance and its field outlive an activity recreation and the dialog is
 * rebuilt with the same text.
 */
package com.syranix.appexpress.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syranix.appexpress.R;
import com.syranix.quotes.shared.model.Collection;

 public class CantDeleteOwnedAppNoticeDialogFragment extends DialogFragment {
 	protected Collection theCollection;
 	
 	public static CantDeleteOwnedAppNoticeDialogFragment newInstance(Collection theCollection) {
 		CantDeleteOwnedAppNoticeDialogFragment frag = new CantDeleteOwnedAppNoticeDialogFragment();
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
 		// Without a collection the message is still built, just with no title in it.
 		String title = (theCollection!=null)?theCollection.getTitle():"";
 			
 		return new AlertDialog.Builder(getActivity())
 		.setMessage(String.format(getResources().getString(R.string.dialog_cant_unsus_owned_app_text), title))
 		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
 			// The OK handler does nothing itself; the dialog button dismisses the dialog on its
 			// own.
 			public void onClick(DialogInterface dialog, int whichButton) {
 			} })
 			.create();
 	} 
 }
