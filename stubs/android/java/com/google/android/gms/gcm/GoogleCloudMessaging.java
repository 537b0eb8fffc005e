/*
 * Stand-in for Google Play Services' GoogleCloudMessaging (not served here): only the type of a field;
 * the push token is made locally by the app's RegistrationIntentService.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
