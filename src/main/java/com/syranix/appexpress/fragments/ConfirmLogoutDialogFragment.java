package com.syranix.appexpress.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syranix.appexpress.R;

/**
 * Asks whether to log out. Yes goes to the target fragment, which implements onOkLogoutListener.
 */
public class ConfirmLogoutDialogFragment extends DialogFragment {

	public interface onOkLogoutListener {
		void onOkLogout();
	}

	public static ConfirmLogoutDialogFragment newInstance() {
		return new ConfirmLogoutDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setMessage(getResources().getString(R.string.dialog_logout_text))
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			} }
				)
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((onOkLogoutListener) getTargetFragment()).onOkLogout();
					} })
					.create();
	}
}
