/*
 * Reads the TwitterShare from Communicator and builds the tweet as the quote, followed by a space
 * and the hashtag when there is one. It puts that text into the web intent URL as a query
 * parameter and opens it with ACTION_VIEW. It finishes in every case, including when there is no
 * share or nothing can open the URL.
 */
package com.syranix.quotes.shared.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.TwitterShare;

/**
 * Tweets the TwitterShare left in Communicator when no Twitter app is
 * installed: opens Twitter's web intent with the quote and the hashtag.
 */
public class TwitterActivity extends Activity {

	private static final String TAG = "TwitterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Object objeto = Communicator.getObjeto();
		if (objeto instanceof TwitterShare) {
			TwitterShare twShare = (TwitterShare) objeto;

			String tweet = twShare.getTwShQuote();
			if (twShare.getTwShHashtag() != null) {
				// For example, quote "Be kind" and hashtag "#quotes" give "Be kind #quotes".
				tweet = tweet + " " + twShare.getTwShHashtag();
			}
			// appendQueryParameter percent-encodes the text, so "Be kind #quotes" goes out with
			// %20 for each space and %23 for "#".
			Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
					.appendQueryParameter("text", tweet).build();
			// When no app can open the link, the failure is only logged and the activity still
			// finishes below.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "No activity to open " + uri + ": " + e.getMessage());
			}
		} else {
			Log.w(TAG, "No TwitterShare to tweet");
		}

		finish();
	}
}
