/*
 * Wraps an action string and a Uri and turns them into a new Intent on each getIntent call. The
 * string constructor parses its argument with Uri.parse first.
 */
package com.syranix.appexpress.menu;

import android.content.Intent;
import android.net.Uri;

import com.syranix.appexpress.interfaces.IntentToPerform;

public class ActionUriIntent implements IntentToPerform {

	private String action;
	private Uri uri;
	
	public ActionUriIntent(String action, Uri uri) {
		this.action = action;
		this.uri = uri;
	}
	
	public ActionUriIntent(String action, String uriString) {
		this.action = action;
		this.uri = Uri.parse(uriString);
	}
	
	@Override
	public Intent getIntent() {
		return new Intent(this.action, this.uri);
	}

}
