/*
 * Background task that only calls AppExpressApp.getInstance() and reports true; onPostExecute
 * ignores that result.
 */
package com.syranix.appexpress.utils;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.quotes.shared.utils.UserTask;

public class RegenerateNotifsTask extends UserTask<Void, Void, Boolean> {

    @Override
    public Boolean doInBackground(Void... params) {
        AppExpressApp.getInstance();

        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Nada que hacer
    }
}
