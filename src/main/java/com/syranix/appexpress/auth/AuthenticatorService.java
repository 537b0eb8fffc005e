package com.syranix.appexpress.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that hands the account authenticator to the system's account manager.
 */
public class AuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Authenticator(this).getIBinder();
	}
}
