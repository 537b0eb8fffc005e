package com.syranix.appexpress;

/**
 * App-wide constants.
 */
public class Constants {

	/**
	 * Install-referrer parameters kept in the "prefs_randomquotes" preferences
	 * (see InstallReferrerReceiver): the referring source and the collection id.
	 */
	public static final String[] EXPECTED_REFERRER_PARAMETERS = { "ref", "app" };
}
