/*
 * Builds content provider operations that refresh one locally stored app from a server update
 * response. When the response is missing or building fails, it instead returns a batch that counts
 * a failed sync try and, past the limit, removes the app. A successful batch may delete the app's
 * quotes and tags, inserts every quote, then all tags, then one row per distinct user, and ends
 * with an update of the existing config row marking it synced. Any exception while building throws
 * away the partial list in favour of the error batch.
 */
package com.syranix.appexpress.io;

import android.content.ContentProviderOperation;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.model.AppDetails;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.model.QuoteDetails;
import com.syranix.appexpress.model.TagDetails;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.utils.Lists;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppUpdateSyncHandler {

    /**
     * Local snapshot of the app being synced, set by the constructor; generateOnErrorBatchList
     * reads applicationId and syncTries from it, never from the response.
     */
    protected AppDetails appToSyncDetails;

    public AppUpdateSyncHandler(AppDetails appDetails) {
        appToSyncDetails = appDetails;
    }

    /**
     * onlyLatestQuotes skips the deletes so incoming quotes are added to the stored ones;
     * resetNewContent also zeroes the new-item count and moves sync_last_read to the newest
     * incoming quote.
     */
    public ArrayList<ContentProviderOperation> generateBatchList(AppUpdateResponse appUpdateJson, boolean onlyLatestQuotes, boolean resetNewContent) {
        ArrayList<ContentProviderOperation> batchList = Lists.newArrayList();
        // result starts as batchList and is swapped for the error batch on a bad response or a
        // failure, so a partly filled batchList is never returned.
        ArrayList<ContentProviderOperation> result = batchList;
        // Only the first application in the response is used; a null response, a null or empty
        // array, or a null first entry goes straight to the error batch.
        if (appUpdateJson == null || appUpdateJson.applications == null || appUpdateJson.applications.length == 0 || appUpdateJson.applications[0] == null) {
            result = generateOnErrorBatchList();
        } else {
            boolean updateFailed = false;
            try {
                AppDetails appDetails = appUpdateJson.applications[0];
                //Vaciamos si hay algo de alguna ejecución anterior
                String[] selectionArgs = {appDetails.applicationId};
                // Unless onlyLatestQuotes is set, the stored quotes and tags for this app are
                // removed first so the inserts below replace them entirely.
                if (!onlyLatestQuotes) {
                    batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Quotes.CONTENT_URI).withSelection("application_id=?", selectionArgs).build());
                    batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Tags.CONTENT_URI).withSelection("application_id=?", selectionArgs).build());
                }
                int maxQuoteUpdateTime = 0;
                ContentProviderOperation.Builder builder = null;
                // Tags are collected here rather than inserted at once, so every tag insert comes
                // after all quote inserts; a quote with tags a and b adds two entries sharing its
                // quote id.
                ArrayList<TagDetails> tags = new ArrayList<TagDetails>();
                //Mapa de usuarios, se usa para evitar introducir más de una vez el mismo usuario cuando creó varias quotes
                HashMap<String, User> users = new HashMap<String, User>();
                //Añadimos manualmente el owner/creador de la app. Lo incluyo como uno más en el mapa de users
                if (appDetails.owner != null && !appDetails.owner.equals("")) {
                    // The owner enters the map before any quote is read, so a contributor with the
                    // same id finds the key present and the owner's entry, which has no source or
                    // state set, is the one inserted.
                    User userOwner = new User();
                    userOwner.setId(appDetails.owner);
                    userOwner.setNick(appDetails.ownerNick);
                    userOwner.setAvatar(appDetails.ownerAvatar);
                    users.put(appDetails.owner, userOwner);
                }
                // A null quotes map, or a quote with a null tags array, throws inside this try and
                // turns the whole result into the error batch.
                for (Map.Entry<String, QuoteDetails> entry : appUpdateJson.quotes.entrySet()) {
                    QuoteDetails q = entry.getValue();
                    //Insertamos la quote
                    builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Quotes.CONTENT_URI));
                    // Quote and tag rows take application_id from each quote, while the deletes
                    // and the config update use the id from appDetails.
                    builder.withValue("application_id", q.applicationId);
                    builder.withValue("id", q.id);
                    builder.withValue("quote", q.text);
                    builder.withValue("imageurl", q.imageUrl);
                    builder.withValue("thumburl", q.thumbUrl);
                    builder.withValue("imagewidth", q.width);
                    builder.withValue("imageheight", q.height);
                    builder.withValue("imageanimated", q.isAnimated);
                    builder.withValue("source", q.source);
                    builder.withValue("author", q.author);
                    builder.withValue("type", q.type);
                    builder.withValue("canonical_post_url", q.canonicalPostUrl);
                    builder.withValue("update_time", q.updateTime);
                    // updateTime is already numeric here; for quotes at 120, 300 and 250 the
                    // maximum ends at 300, and with no quotes it stays 0.
                    if (maxQuoteUpdateTime < q.updateTime) {
                        maxQuoteUpdateTime = q.updateTime;
                    }
                    //Usuario de la quote
                    if (q.contributor != null && !q.contributor.equals("")) {
                        //El owner/creador de la app se hace más arriba
                        builder.withValue("contributor_id", q.contributor);
                        //Lo añadimos al mapa de usuarios que sera utilizado más tarde
                        if (!users.containsKey(q.contributor)) {
                            User cont = new User();
                            cont.setId(q.contributor);
                            cont.setAvatar(q.contributorAvatar);
                            cont.setNick(q.contributorNick);
                            cont.setSource(q.contributorSource);
                            cont.setState(q.contributorState);
                            users.put(q.contributor, cont);
                        }
                    }
                    batchList.add(builder.build());
                    //Tags de la quote
                    for (int i = 0; i < q.tags.length; i++) {
                        TagDetails thisTag = new TagDetails();
                        thisTag.application_id = q.applicationId;
                        thisTag.quote_id = q.id;
                        thisTag.tag = q.tags[i];
                        tags.add(thisTag);
                    }
                }
                for (int x = 0; x < tags.size(); x++) {
                    TagDetails tag = tags.get(x);
                    builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Tags.CONTENT_URI));
                    builder.withValue("application_id", tag.application_id);
                    builder.withValue("quote_id", tag.quote_id);
                    builder.withValue("tag", tag.tag);
                    batchList.add(builder.build());
                }
                //Hacemos las inserciones en el provider de todos los usuarios que consiga, como colaboradores o contribuyentes
                for (String contKey : users.keySet()) {
                    // One insert per map key, so a user behind several quotes is inserted once;
                    // HashMap iteration order is unspecified.
                    User cont = users.get(contKey);
                    builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Users.CONTENT_URI));
                    builder.withValue("id", cont.getId());
                    builder.withValue("avatar", cont.getAvatar());
                    builder.withValue("nick", cont.getNick());
                    builder.withValue("source", cont.getSource());
                    builder.withValue("state", cont.getState());
                    batchList.add(builder.build());
                }
                //Metemos los datos de configuracion general de la app
                builder = ContentProviderOperation.newUpdate(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.AppConfigs.CONTENT_URI));
                // This is an update, not an insert: if no AppConfigs row matches this id, quotes,
                // tags and users are still written but no config row changes.
                builder.withSelection("application_id = ?", new String[]{appDetails.applicationId});
                builder.withValue("locale", appDetails.locale);
                builder.withValue("applicationTitle", appDetails.applicationTitle);
                builder.withValue("icon_image", appDetails.icon72);
                builder.withValue("icon_image_512", appDetails.icon512);
                builder.withValue("hashtag", appDetails.hashtag);
                builder.withValue("is_approved", appDetails.isApproved);
                builder.withValue("description", appDetails.description);
                builder.withValue("suggestion_guide", appDetails.suggestionGuide);
                builder.withValue("collaborators_count", appDetails.collaboratorsCount);
                builder.withValue("subscriptors_count", appDetails.subscriptorsCount);
                //Agregamos el owner (propietario) sobre la misma instruccion de update (builder)
                if (appDetails.owner != null && !appDetails.owner.equals("")) {
                    //El owner/creador de la app
                    builder.withValue("owner_id", appDetails.owner);
                }
                builder.withValue("FRIENDLY_URL_NAME", appDetails.friendlyUrlName);
                // Milliseconds are divided by 1000 and then cast to int, so 1,700,000,000,123 ms
                // gives 1,700,000,000 seconds.
                builder.withValue("sync_updated", (int) (Utils.getCurrentTimeStamp().getTime() / 1000));
                builder.withValue("sync_state", SyncStates.synced.toString());
                // Resetting sync_tries to 0 means a later failure counts again from the first try.
                builder.withValue("sync_tries", 0);
                //Si se pide, se resetea el numero de contenidos no leidos
                if (resetNewContent) {
                    builder.withValue("sync_new_items", 0);
                    // With onlyLatestQuotes and an empty quotes map, this writes 0 as
                    // sync_last_read.
                    builder.withValue("sync_last_read", maxQuoteUpdateTime);
                }
                batchList.add(builder.build());
            } catch (Exception e) {
                // The exception is reported and the flag set; the partly built batchList is
                // dropped below.
                Crashlytics.log("Fallo en update de app");
                Crashlytics.logException(e);
                updateFailed = true;
            }
            if (updateFailed == true) {
                result = generateOnErrorBatchList();
            }
        }
        return result;
    }

    /**
     * Gestiona el error de la respuesta y los intentos de sincronización
     */
    public ArrayList<ContentProviderOperation> generateOnErrorBatchList() {
        ArrayList<ContentProviderOperation> batchList = Lists.newArrayList();
        // Without local app details or an app id there is nothing to select on, so an empty list
        // is returned.
        if (appToSyncDetails != null && appToSyncDetails.applicationId != null) {
            //Actualizar el numero de intentos y si ya se ha llegado al máximo, lo eliminamos de la lista
            boolean giveUp = false;
            int newSyncTries = 0;
            // Counter steps: 0 becomes 1, 1 becomes 2, and any other value, such as 2 or a
            // negative number, gives up, so an app read with syncTries 2 is removed on this
            // failure.
            if (appToSyncDetails.syncTries == 0) {
                giveUp = false;
                newSyncTries = 1;
            } else if (appToSyncDetails.syncTries == 1) {
                giveUp = false;
                newSyncTries = 2;
            } else {
                giveUp = true;
            }
            //Si hemos llegado al los intentos máximos, borramos
            if (giveUp) {
                //Borramos la configuracion de la app, sus quotes y sus tags
                String[] selectionArgs = {appToSyncDetails.applicationId};
                // Giving up removes the config, quotes and tags for the app id; user rows are left
                // as they are.
                batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.AppConfigs.CONTENT_URI).withSelection("application_id=?", selectionArgs).build());
                batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Quotes.CONTENT_URI).withSelection("application_id=?", selectionArgs).build());
                batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Tags.CONTENT_URI).withSelection("application_id=?", selectionArgs).build());
            } else {
                //Si no hemos llegado al máximo, actualizamos el número de intentos
                String selection = "application_id=?";
                String[] selectionArgs = {appToSyncDetails.applicationId};
                // Only sync_tries changes here; sync_state and the other config columns keep their
                // stored values.
                ContentProviderOperation.Builder syncTriesUpdateBuilder = ContentProviderOperation.newUpdate(QuotesLibContract.AppConfigs.CONTENT_URI).withSelection(selection, selectionArgs);
                syncTriesUpdateBuilder.withValue("sync_tries", newSyncTries);
                batchList.add(syncTriesUpdateBuilder.build());
            }
        }
        return batchList;
    }
}
