/*
 * Passes its arguments unchanged to TimePickerDialog, which opens at the given hour and minute and
 * reports the chosen time to the listener.
 */
package com.syranix.appexpress.views;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker for the reminder hour.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}
}
