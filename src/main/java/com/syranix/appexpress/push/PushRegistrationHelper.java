/*
 * Keeps the device's push registration in step with the backend. The public entry points store the
 * context and preferences in static fields that the private helpers then read, so one of them must
 * run before any helper. checkPushRegistrationState starts RegistrationIntentService when no id is
 * stored, and otherwise resends when a send is pending, a registration attribute changed, or 48
 * hours have passed since the last success. A send saves the attributes locally first, then either
 * marks itself pending or calls the web API, whose callback sets the pending flag and the success
 * timestamp.
 */
package com.syranix.appexpress.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.webapi.PushRegistrationRequest;
import com.syranix.appexpress.model.webapi.PushRegistrationResponse;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushRegistrationHelper {

    static AtomicInteger msgId = new AtomicInteger();
    /**
     * Overwritten by each public entry call; sendPushRegistrationDataToServer is also public and
     * reads context and prefs, so it relies on an earlier entry call having set them.
     */
    static Context context;
    static String regid;
    static final String TAG = "PushRegistrationHelper";
    static SharedPreferences prefs;

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "push_registration_id";
    private static final String PROPERTY_APP_VERSION = "push_appVersion_string";
    private static final String PROPERTY_DEVICE_NAME = "push_deviceName";
    private static final String PROPERTY_USER_ID = "push_userId";
    private static final String PROPERTY_LOCALE = "push_locale";
    /**
     * Stores the wall-clock milliseconds of the last successful send; isTimeToResendAsFailsafe
     * measures its 48-hour window from it.
     */
    private static final String PROPERTY_LAST_SEND_TIMESTAMP = "push_lastSendTimestamp";

    static GoogleCloudMessaging gcm;

    public static void checkPushRegistrationState(Context theContext, SharedPreferences sharedPrefs) {
        context = theContext;
        prefs = sharedPrefs;

        if (checkPlayServices()) {
            String registrationId = getRegistrationId();

            // An empty string means no id was ever stored, so a fresh registration is started
            // instead of a send.
            if ("".equals(registrationId)) {

                Intent intent = new Intent(context, RegistrationIntentService.class);
                AppExpressApp.getInstance().startService(intent);

            } else if (sendRegistrationIdToBackendIsPending() || isTimeToResendForChanges() || isTimeToResendAsFailsafe()) {

                // The three checks short-circuit in order, so once a send is pending the change
                // and time checks are not evaluated.
                sendPushRegistrationDataToServer(registrationId);

            }

        }

    }


    /**
     * Unlike checkPushRegistrationState, sends whenever an id is stored, skipping the pending,
     * change and time checks, and never starts a new registration.
     */
    public static void resendPushRegistrationData(Context theContext, SharedPreferences sharedPrefs) {

        context = theContext;
        prefs = sharedPrefs;

        if (checkPlayServices()) {
            regid = getRegistrationId();

            if (!regid.isEmpty()) {
                sendPushRegistrationDataToServer(regid);
            }

        }
    }



    /**
     * @return true if this device has Google Play Services available
     */
    private static boolean checkPlayServices() {
        // Any result other than SUCCESS, such as missing, outdated or disabled services, returns
        // false and skips all registration work.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Gets the current registration ID for this device and application.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private static String getRegistrationId() {

        return prefs.getString(PROPERTY_REG_ID, "");
    }

    /**
     * Stores the registration data locally and sends it to the server.
     *
     * @param regid registration ID
     */
    public static void sendPushRegistrationDataToServer(String regid) {

        /* Getting data for cloud record */
        String locale = Utils.getUserLocale(context);
        // isTimeToResendForChanges compares the stored locale with the configuration locale's
        // toString, so both sources must give the same string for an unchanged locale to count as
        // unchanged.
        String appVersion = Utils.getAppVersion(context);
        String deviceName = Utils.getDeviceName();
        String userId;
        // With no open session the user id is null; putString with null removes the key, so the
        // stored value later reads back as null.
        if (AppExpressApp.getUserSession().isOpened()) {
            userId = AppExpressApp.getUserSession().getUser().id;
        } else {
            userId = null;
        }


        // Attributes are saved before the send is attempted, so the change check compares against
        // the last attempted values, and a failed send is retried through the pending flag
        // instead.
        SharedPreferences.Editor editSharedPrefs = prefs.edit();

        /* Saving a copy locally */
        editSharedPrefs.putString(PROPERTY_REG_ID, regid);
        editSharedPrefs.putString(PROPERTY_APP_VERSION, appVersion);
        editSharedPrefs.putString(PROPERTY_DEVICE_NAME, deviceName);
        editSharedPrefs.putString(PROPERTY_USER_ID, userId);
        editSharedPrefs.putString(PROPERTY_LOCALE, locale);

        editSharedPrefs.commit();

        // An open but inactive session defers the send by setting the pending flag; the next
        // checkPushRegistrationState sees the flag and sends. With no open session at all, the
        // send goes ahead.
        if (AppExpressApp.getUserSession().isOpened() && !AppExpressApp.getUserSession().isActive()) { // Session opened but not active: mark the send as pending

            SharedPreferences.Editor editSharedPrefs2 = prefs.edit();
            editSharedPrefs2.putString("SYRANIX_PUSH_SENDPENDING", "TRUE");
            editSharedPrefs2.commit();

        } else { // Correct context, ready to register to server.

            // Make a Web API call to register on cloud.
            PushRegistrationRequest request = new PushRegistrationRequest(regid, locale, appVersion,
                    deviceName);

            WebApiHelper.getInstance(AppExpressApp.getContext()).requestPushRegistration("sendPushRegistration",
                    request, new Callback<PushRegistrationResponse>() {
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Failure sets the pending flag so the next state check retries.
                            Crashlytics.log("Fallo en llamado a PushRegistration. PushRegistrationHelper.sendRegistrationIdToBackend()");

                            SharedPreferences.Editor editSharedPrefs2 = prefs.edit();
                            editSharedPrefs2.putString("SYRANIX_PUSH_SENDPENDING", "TRUE");
                            editSharedPrefs2.commit();
                        }

                        @Override
                        public void success(PushRegistrationResponse pushRegistrationResponse, Response response) {

                            // Success clears the flag and records the time, restarting the 48-hour
                            // failsafe window.
                            SharedPreferences.Editor editSharedPrefs2 = prefs.edit();
                            editSharedPrefs2.putString("SYRANIX_PUSH_SENDPENDING", "FALSE");
                            editSharedPrefs2.putLong(PROPERTY_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
                            editSharedPrefs2.commit();
                        }
                    });

        }
    }


    private static boolean sendRegistrationIdToBackendIsPending() {

        // The flag is stored as the string "TRUE" or "FALSE"; a missing flag reads as null and
        // counts as not pending.
        String sendGCMPendingFlag = prefs.getString("SYRANIX_PUSH_SENDPENDING", null);

        return ("TRUE".equals(sendGCMPendingFlag));

    }


    /**
     * Returns true when any of the four current values differs from its stored copy, comparing
     * with nulls in mind: null against null counts as unchanged, while stored "1.2" against
     * current "1.3", or null against a value, counts as changed.
     */
    private static boolean isTimeToResendForChanges() {

        /* Getting a local copy of data from cloud record saved the last time it was sent */

        String locale = context.getResources().getConfiguration().locale.toString();
        String appVersion = Utils.getAppVersion(context);
        String deviceName = Utils.getDeviceName();
        String userId;
        if (AppExpressApp.getUserSession().isOpened()) {
            userId = AppExpressApp.getUserSession().getUser().id;
        } else {
            userId = null;
        }
        String sentVersion = prefs.getString(PROPERTY_APP_VERSION, null);
        String sentDeviceName = prefs.getString(PROPERTY_DEVICE_NAME, null);
        String sentUserId = prefs.getString(PROPERTY_USER_ID, null);
        String sentLocale = prefs.getString(PROPERTY_LOCALE, null);


        /* Compare data and send in case of needing updating for changes */

        return (((sentVersion == null) && (appVersion != null)) || ((sentVersion != null) && !sentVersion.equals(appVersion)) ||
                ((sentUserId == null) && (userId != null)) || ((sentUserId != null) && !sentUserId.equals(userId)) ||
                (((sentDeviceName == null) && (deviceName != null)) || ((sentDeviceName != null) && !sentDeviceName.equals(deviceName))) ||
                (((sentLocale == null) && (locale != null)) || ((sentLocale != null) && !sentLocale.equals(locale))));


    }


    private static boolean isTimeToResendAsFailsafe() {

        // A missing timestamp reads as 0, which keeps the default of 48 hours, so a device with no
        // successful send always qualifies.
        long lastTimeUpdate = prefs.getLong(PROPERTY_LAST_SEND_TIMESTAMP, 0L);
        long hoursSinceLastCheck = 48L;

        if (lastTimeUpdate > 0L) {
            long currTimeCheck = System.currentTimeMillis();
            // Integer division floors to whole hours: 47 h 59 min gives 47 and no resend, 48 h
            // gives true. A clock set before the stored time gives a negative value and no resend.
            hoursSinceLastCheck = ((currTimeCheck - lastTimeUpdate) / 1000 / 60 / 60);
        }

        return (hoursSinceLastCheck >= 48L);
    }



}
