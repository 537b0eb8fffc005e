/*
 * Describes a launch of one Activity class from another and builds the explicit Intent for it on
 * demand. Callers can pass a map of Serializable extras or not. getIntent puts the target's class
 * name into the Intent first, then every map entry.
 */
package com.syranix.appexpress.menu;

import android.app.Activity;
import android.content.Intent;

import com.syranix.appexpress.interfaces.IntentToPerform;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class ComponentIntent implements IntentToPerform {

	public final static String ACTIVITY_CLASS = "activityClassTag";
	
	private Activity fromActivity;
	private Class<? extends Activity> toActivity;
	private Map<String, Serializable> extras;
	
	public ComponentIntent(Activity fromActivity, Class<? extends Activity> toActivity) {
		this.fromActivity = fromActivity;
		this.toActivity = toActivity;
		this.extras = null;
	}
	
	public ComponentIntent(Activity fromActivity, Class<? extends Activity> toActivity, Map<String, Serializable> extras) {
		this.fromActivity = fromActivity;
		this.toActivity = toActivity;
		this.extras = extras;
	}
	
	@Override
	public Intent getIntent() {
		Intent intent = null;
		// With no target class no Intent is built and null is returned, so callers must check the
		// result.
		if(this.toActivity != null) {
			intent = new Intent(this.fromActivity, this.toActivity);
			
			// include the target activity class name
			intent.putExtra(ACTIVITY_CLASS, this.toActivity.getName());
			
			// include extra parameters
			if(this.extras != null) {
				// Entries are added after the class name, so a map key equal to ACTIVITY_CLASS
				// replaces that extra.
				Iterator<Map.Entry<String, Serializable>> itr = this.extras.entrySet().iterator();
				while(itr.hasNext()) {
					Map.Entry<String, Serializable> e = itr.next();
					intent.putExtra(e.getKey(), e.getValue());
				}
			}
		}
		return intent;
	}

}
