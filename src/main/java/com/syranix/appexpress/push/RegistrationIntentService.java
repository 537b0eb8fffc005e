package com.syranix.appexpress.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.syranix.appexpress.app.AppExpressApp;

import java.util.UUID;

/**
 * Gets this install's push token and hands it to PushRegistrationHelper.
 * The Google Play Services stand-in gives no token, so the token is made here once and kept in the app's prefs.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegistrationIntentService";
	private static final String PROPERTY_LOCAL_TOKEN = "push_local_token";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
		String token = prefs.getString(PROPERTY_LOCAL_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(PROPERTY_LOCAL_TOKEN, token).commit();
		}
		Log.i(TAG, "push token ready");
		PushRegistrationHelper.sendPushRegistrationDataToServer(token);
	}
}
