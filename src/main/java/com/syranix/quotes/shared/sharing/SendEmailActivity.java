/*
 * Builds an ACTION_SEND intent from the EmailIntentData, using its type, subject, text and
 * optional recipients and stream. It then starts a chooser titled with the data's action title.
 * The activity has no screen of its own: it finishes right after starting the chooser, or after
 * logging when there is no data.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.EmailIntentData;

/**
 * Takes the EmailIntentData left in Communicator and opens the chooser of the
 * apps that send it (email, or text for SendGenericShare).
 */
public class SendEmailActivity extends Activity {

	private static final String TAG = "SendEmailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Object objeto = Communicator.getObjeto();
		if (objeto instanceof EmailIntentData) {
			EmailIntentData data = (EmailIntentData) objeto;

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(data.getEDataActionType());
			// Recipients and the stream are optional and added only when non-null; the subject and
			// text are always put, even when they are null.
			if (data.getEDataExtraEmail() != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, data.getEDataExtraEmail());
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, data.getEDataExtraSubject());
			intent.putExtra(Intent.EXTRA_TEXT, data.getEDataExtraText());
			if (data.getEDataExtraStream() != null) {
				intent.putExtra(Intent.EXTRA_STREAM, data.getEDataExtraStream());
			}
			startActivity(Intent.createChooser(intent, data.getEDataActionTitle()));
		} else {
			Log.w(TAG, "No EmailIntentData to send");
		}

		// Reached on both branches, so the activity always finishes in onCreate; the chooser runs
		// as a separate activity.
		finish();
	}
}
