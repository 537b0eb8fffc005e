/*
 * Background task that regenerates the reminder notifications (Notifications.regenerateNotifs),
 * which also re-arms or deletes their alarm, and reports true; onPostExecute ignores that result.
 */
package com.syranix.appexpress.utils;

import android.content.SharedPreferences;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.quotes.shared.utils.UserTask;

public class RegenerateNotifsTask extends UserTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... params) {
        SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
        Notifications.getInstance(prefs).regenerateNotifs(prefs);

        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Nada que hacer
    }
}
