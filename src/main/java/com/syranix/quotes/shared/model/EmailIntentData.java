/*
 * Holds the values of one send chooser; every field starts null and is set one at a time through
 * its setter before the object is handed on.
 */
package com.syranix.quotes.shared.model;

import android.net.Uri;

/**
 * Data of an ACTION_SEND chooser (e-mail or generic share), handed to
 * SendEmailActivity / SendGenericShare through Communicator.
 */
public class EmailIntentData {
	// chooser title
	private String eDataActionTitle;
	// MIME type
	private String eDataActionType;
	/**
	 * Recipient addresses; the setter stores the caller's array itself, so later changes to that
	 * array show through the getter.
	 */
	private String[] eDataExtraEmail;
	private String eDataExtraSubject;
	private String eDataExtraText;
	/**
	 * Uri of the content to attach; it stays null when setEDataExtraStream is never called.
	 */
	private Uri eDataExtraStream;

	public EmailIntentData() {
	}

	public String getEDataActionTitle() {
		return eDataActionTitle;
	}

	public void setEDataActionTitle(String title) {
		eDataActionTitle = title;
	}

	public String getEDataActionType() {
		return eDataActionType;
	}

	public void setEDataActionType(String type) {
		eDataActionType = type;
	}

	public String[] getEDataExtraEmail() {
		return eDataExtraEmail;
	}

	public void setEDataExtraEmail(String[] to) {
		eDataExtraEmail = to;
	}

	public String getEDataExtraSubject() {
		return eDataExtraSubject;
	}

	public void setEDataExtraSubject(String subject) {
		eDataExtraSubject = subject;
	}

	public String getEDataExtraText() {
		return eDataExtraText;
	}

	public void setEDataExtraText(String text) {
		eDataExtraText = text;
	}

	public Uri getEDataExtraStream() {
		return eDataExtraStream;
	}

	public void setEDataExtraStream(Uri stream) {
		eDataExtraStream = stream;
	}
}
