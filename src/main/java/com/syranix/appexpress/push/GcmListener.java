/*
 * Handles incoming push messages and, for accepted event types, posts a system notification. The
 * payload is nested JSON: the bundle's "default" string holds an object whose "GCM" object carries
 * a "data" string, which is parsed again to get the ten notification fields. EventTypes decides
 * whether an event type is shown, which activity opens on tap, and which extras that activity
 * gets. Parse errors are logged to Crashlytics and not rethrown.
 */
package com.syranix.appexpress.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.R;
import com.syranix.appexpress.model.EventTypes;
import com.syranix.appexpress.model.webapi.NotifsListDetails;
import com.syranix.appexpress.utils.Utils;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListener extends GcmListenerService {

    public static final String TAG = "GCMListener";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Every notification is posted under this one id, so a new push replaces the previous
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // A null or empty bundle is ignored without logging.
        if (data != null) {

            Log.i(TAG, "Received: " + data.toString());

            if (!data.isEmpty()) {

                try {

                    JSONObject json = new JSONObject(data.getString("default"));
                    JSONObject jextras = new JSONObject(json.getJSONObject("GCM").getString("data"));

                    // getString throws JSONException when a key is absent, so all ten fields must
                    // be present or nothing is shown.
                    NotifsListDetails aNotif = new NotifsListDetails(jextras.getString("id"), jextras.getString("receiver"),
                            jextras.getString("userId"), jextras.getString("eventType"), jextras.getString("applicationId"),
                            jextras.getString("postId"), jextras.getString("suggestionId"), jextras.getString("iconUrl"),
                            jextras.getString("title"), jextras.getString("description"));

                    // Event types that EventTypes does not contemplate are dropped without notice.
                    if (EventTypes.isContemplated(aNotif.getEventType()))
                        sendNotification(aNotif);

                } catch (JSONException e) {

                    Crashlytics.log("Fallo en parse de Push Notification (JSONException, GcmIntentService)");
                    Crashlytics.logException(e);

                } catch (Exception e) {

                    Crashlytics.log("Fallo en parse de Push Notification (Exception, GcmIntentService)");
                    // The generic catch also records the raw bundle to help trace payloads that
                    // fail in other ways.
                    Crashlytics.setString("extras_string", data.toString());
                    Crashlytics.logException(e);

                }

            }

        }


    }

    /**
     * Builds and posts the notification: the description is shown both as collapsed text and,
     * through BigTextStyle, as the expanded body; auto-cancel dismisses it when tapped.
     */
    private void sendNotification(final NotifsListDetails aNotif) {
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(aNotif.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(aNotif.getDescription()))
                        .setContentText(aNotif.getDescription())
                        .setAutoCancel(true);

        Bitmap externalIconBitmap = Utils.getBitmapFromURL(aNotif.getIconUrl());

        // The large icon is set only when the bitmap could be obtained; otherwise only the small
        // app icon appears.
        if (externalIconBitmap != null) {
            mBuilder.setLargeIcon(externalIconBitmap);
        }

        mBuilder.setContentIntent(buildNotificationContentIntent(aNotif));

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }


    /**
     * Returns null when EventTypes maps the event to no activity, leaving the notification without
     * a tap action.
     */
    private PendingIntent buildNotificationContentIntent(NotifsListDetails aNotif) {

        Class<? extends Activity> targetActivity = EventTypes.toActivity(aNotif.getEventType());

        PendingIntent resultPendingIntent = null;

        if (targetActivity != null) {
            Intent theIntent = new Intent(this, targetActivity);
            Bundle extras = EventTypes.getExtras(aNotif);
            if (extras != null) theIntent.putExtras(extras);

            // SINGLE_TOP makes an existing instance at the top of the stack receive the intent
            // instead of a new one being created; PUSHID passes the push id on.
            theIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            theIntent.putExtra("PUSHID", aNotif.getId());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the Intent together with its parent back stack
            stackBuilder.addNextIntentWithParentStack(theIntent);
            // Gets a PendingIntent containing the entire back stack
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return resultPendingIntent;
    }

}
