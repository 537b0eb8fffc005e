/*
 * Time picker for the notification time: it opens at the hour and minutes stored in preferences,
 * writes the chosen time back through Notifications when the user sets it, and then tells the
 * registered listener.
 */
package com.syranix.appexpress.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.appexpress.views.MyTimePickerDialog;

public class AboutTimeDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private AboutTimeDialogFragmentListener mListener;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setRetainInstance(true);

		SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
		Notifications notifs = Notifications.getInstance(prefs);
		// The 24-hour flag follows the device setting, so the picker matches the system clock
		// format.
		return new MyTimePickerDialog(getActivity(), this, notifs.loadActualHour(prefs), notifs.loadActualMinutes(prefs),
				DateFormat.is24HourFormat(this.getActivity()));

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
		// hourOfDay is in the 0 to 23 range whichever format the picker showed.
		Notifications.getInstance(prefs).saveActualTime(prefs, hourOfDay, minute);

		if(mListener!=null) {
			mListener.onTimeChanged();
		}
	}
	
	public void setAboutTimeDialogFragmentListener(AboutTimeDialogFragmentListener listener) {
		this.mListener = listener;
	}
}
