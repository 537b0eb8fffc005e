/*
 * Turns a fetched Collection into one ordered batch of content provider operations that replaces
 * everything stored locally under that collection's id. The batch first deletes the collection's
 * config, quote and tag rows. It then inserts each article as a quote followed by that article's
 * tags, then one config row marked pending, and last one user row per distinct contributor or
 * owner id. Users are gathered in a map while the quotes and the config are built, so their
 * inserts can only come at the end. The list only describes the changes; applying it is left to
 * the caller.
 */
package com.syranix.appexpress.io;

import android.content.ContentProviderOperation;

import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.utils.Lists;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.Tag;
import com.syranix.quotes.shared.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSubscribeHandler {

    public ArrayList<ContentProviderOperation> generateBatchList(Collection collect) {
        ArrayList<ContentProviderOperation> batchList = Lists.newArrayList();
        // Keyed by user id, and the first User seen for an id wins, so a user who contributed
        // several articles or also owns the collection gets one insert.
        HashMap<String, User> users = new HashMap<String, User>();
        //Vaciamos si hay algo de alguna ejecución anterior
        String[] args = {collect.getId()};
        // The deletes are placed first so that rows from an earlier run are gone before the
        // inserts with the same application_id are applied; without them old quotes, tags and
        // config would sit alongside the new ones.
        batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.AppConfigs.CONTENT_URI).withSelection("application_id=?", args).build());
        batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Quotes.CONTENT_URI).withSelection("application_id=?", args).build());
        batchList.add(ContentProviderOperation.newDelete(QuotesLibContract.Tags.CONTENT_URI).withSelection("application_id=?", args).build());

        // Largest article update time seen, stored later as sync_last_read; it stays 0 when the
        // collection has no articles.
        int maxQuoteUpdateTime = 0;
        ContentProviderOperation.Builder builder = null;
        for (Article thisArticle : collect.getArticles()) {
            //Insertamos la quote
            builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Quotes.CONTENT_URI));
            builder.withValue("application_id", collect.getId());
            builder.withValue("id", thisArticle.getId());
            builder.withValue("quote", thisArticle.getText());
            builder.withValue("imageurl", thisArticle.getMediaUrl());
            builder.withValue("thumburl", thisArticle.getThumbUrl());
            builder.withValue("source", thisArticle.getTitle());
            builder.withValue("author", thisArticle.getCategory());
            builder.withValue("type", thisArticle.getType());
            builder.withValue("canonical_post_url", thisArticle.getCanonicalPostUrl());
            builder.withValue("update_time", thisArticle.getUpdateTime().toString());
            // The update time arrives as a string and is parsed to compare it numerically: for
            // "120", "300" and "250" the maximum ends at 300. A non-numeric value throws
            // NumberFormatException and no list is returned.
            if (maxQuoteUpdateTime < Integer.parseInt(thisArticle.getUpdateTime())) {
                maxQuoteUpdateTime = Integer.parseInt(thisArticle.getUpdateTime());
            }
            //Usuario de la quote
            User cont = thisArticle.getContributor();
            if (cont != null) {
                //El owner/creador de la app se hace más abajo
                if (!cont.getId().equals("")) {
                    // Only contributors with a non-empty id reach here; one with an empty id
                    // leaves the quote without contributor_id and adds no user row.
                    builder.withValue("contributor_id", cont.getId());
                    //Lo añadimos al mapa de usuarios que sera utilizado más tarde
                    if (!users.containsKey(cont.getId())) {
                        users.put(cont.getId(), cont);
                    }
                }
            }
            batchList.add(builder.build());
            //Tags de la quote
            if (thisArticle.hasTags()) {
                for (Tag thisTag : thisArticle.getTags()) {
                    builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Tags.CONTENT_URI));
                    builder.withValue("application_id", collect.getId());
                    // quote_id comes from the Tag itself, not from the enclosing article's id.
                    builder.withValue("quote_id", thisTag.getQuoteId());
                    builder.withValue("tag", thisTag.getTag());
                    batchList.add(builder.build());
                }
            }
        }
        //Metemos los datos de configuracion general de la app
        builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.AppConfigs.CONTENT_URI));
        builder.withValue("application_id", collect.getId());
        builder.withValue("locale", collect.getLocale());
        builder.withValue("applicationTitle", collect.getTitle());
        builder.withValue("icon_image", collect.getIcon());
        builder.withValue("icon_image_512", collect.getIcon512());
        builder.withValue("hashtag", collect.getHashTag());
        builder.withValue("is_approved", collect.getIsApproved());
        builder.withValue("description", collect.getDescription());
        builder.withValue("suggestion_guide", collect.getSuggestionGuide());
        builder.withValue("collaborators_count", collect.getCollaboratorsCount());
        builder.withValue("subscriptors_count", collect.getSubscriptorsCount());
        builder.withValue("FRIENDLY_URL_NAME", collect.getFriendlyUrlName());
        // Seconds since the epoch: the millisecond timestamp is divided by 1000 before the int
        // cast, so 1,700,000,000,123 ms becomes 1,700,000,000.
        builder.withValue("sync_updated", (int) (Utils.getCurrentTimeStamp().getTime() / 1000));
        builder.withValue("sync_state", SyncStates.pending.toString());
        builder.withValue("sync_tries", 0);
        builder.withValue("sync_new_items", 0);
        // The new config starts pending with zero tries and zero new items, and its last-read mark
        // is the newest article time computed above.
        builder.withValue("sync_last_read", maxQuoteUpdateTime);
        //Agregamos el owner (propietario) sobre la misma instruccion de insert (builder)
        User owner = collect.getOwner();
        if (owner != null) {
            //El owner/creador de la app
            if (!owner.getId().equals("")) {
                // The owner id goes onto the same config insert; the owner is added to the user
                // map only if no article contributor already took that id.
                builder.withValue("owner_id", owner.getId());
                //Lo añadimos al mapa de usuarios que sera utilizado más tarde
                if (!users.containsKey(owner.getId())) {
                    users.put(owner.getId(), owner);
                }
            }
        }
        batchList.add(builder.build());
        //Hacemos las inserciones en el provider de todos los usuarios que consiga, como colaboradores o contribuyentes
        for (String contKey : users.keySet()) {
            User cont = users.get(contKey);
            builder = ContentProviderOperation.newInsert(QuotesLibContract.addCallerIsSyncAdapterParameter(QuotesLibContract.Users.CONTENT_URI));
            builder.withValue("id", cont.getId());
            builder.withValue("avatar", cont.getAvatar());
            builder.withValue("nick", cont.getNick());
            builder.withValue("source", cont.getSource());
            builder.withValue("state", cont.getState());
            batchList.add(builder.build());
        }
        return batchList;
    }
}
