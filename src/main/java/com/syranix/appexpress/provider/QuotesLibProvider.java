/*
 * Exposes a SQLite database through the Android content provider interface. Each request URI is
 * turned into a match code by a shared static UriMatcher, then into a SelectionBuilder bound to a
 * table plus an optional key filter. query goes through buildExpandedSelection, which handles
 * plain collections itself and hands every other code to buildSimpleSelection; update and delete
 * use buildSimpleSelection directly, while insert writes with per-table calls. Every write
 * notifies observers of the request URI, asking for a network sync unless the URI carries the
 * caller-is-sync-adapter parameter. The database helper is obtained in onCreate and replaced when
 * the base URI is deleted.
 */
package com.syranix.appexpress.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.syranix.appexpress.utils.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

public class QuotesLibProvider extends ContentProvider {

    private final String TAG = "QuotesLibProvider";

    private static final String MIME_XML = "text/xml";

    /**
     * Match codes are grouped in hundreds per resource; sUriMatcher returns them and the switch
     * statements below branch on them.
     */
    private static final int APP_CONFIGS = 100;
    private static final int APP_CONFIG_APP_ID = 101;
    private static final int APP_CONFIG_QUOTES = 102;

    private static final int QUOTES = 200;
    private static final int QUOTES_ID = 201;
    private static final int QUOTES_ID_ANSWERS = 202;
    private static final int QUOTES_ID_TAGS = 203;
    private static final int QUOTES_CONT_ID = 204;

    private static final int TAGS = 500;
    private static final int TAGS_QUOTE_ID = 501;

    private static final int USERS = 600;
    private static final int USERS_ID = 601;

    /**
     * These two codes resolve only in buildExpandedSelection, so their paths can be queried, but
     * getType, insert, update and delete all throw for them.
     */
    private static final int QUOTES_W_CONTRIBUTORS = 700;
    private static final int QUOTES_W_TAG = 800;

    /**
     * Set in onCreate and swapped for a fresh instance by deleteDatabase, so methods fetch the
     * database from it on each call rather than caching it.
     */
    private QuotesLibDatabase mOpenHelper;


    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * "*" matches one path segment of any text, so "appconfig/abc" gives APP_CONFIG_APP_ID and
     * "appconfig/abc/quotes" gives APP_CONFIG_QUOTES. A path matching no pattern gives NO_MATCH,
     * which reaches the throwing default branches.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = QuotesLibContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "appconfig", APP_CONFIGS);
        matcher.addURI(authority, "appconfig/*", APP_CONFIG_APP_ID);
        matcher.addURI(authority, "appconfig/*/quotes", APP_CONFIG_QUOTES);
        matcher.addURI(authority, "quotes", QUOTES);
        matcher.addURI(authority, "quotes/*", QUOTES_ID);
        matcher.addURI(authority, "quotes/*/answers", QUOTES_ID_ANSWERS);
        matcher.addURI(authority, "quotes/*/tags", QUOTES_ID_TAGS);
        matcher.addURI(authority, "quotes/*/users", QUOTES_CONT_ID);
        matcher.addURI(authority, "quotes_with_contributors_data", QUOTES_W_CONTRIBUTORS);
        matcher.addURI(authority, "quotes_with_tag_data", QUOTES_W_TAG);
        matcher.addURI(authority, "tags", TAGS);
        matcher.addURI(authority, "tags/*", TAGS_QUOTE_ID);
        matcher.addURI(authority, "users", USERS);
        matcher.addURI(authority, "users/*", USERS_ID);
        return matcher;
    }
    @Override
    public boolean onCreate() {
        mOpenHelper = QuotesLibDatabase.getInstance(getContext());
        return true;
    }

    /**
     * The helper is closed before the file is deleted and a new instance is fetched afterwards, so
     * later calls open a newly created database.
     */
    private void deleteDatabase() {

        mOpenHelper.close();

        Context context = getContext();
        QuotesLibDatabase.deleteDatabase(context);
        mOpenHelper = QuotesLibDatabase.getInstance(getContext());
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case APP_CONFIGS:
                return "vnd.android.cursor.dir/vnd.appexpress.appconfig";
            case APP_CONFIG_APP_ID:
                return "vnd.android.cursor.item/vnd.appexpress.appconfig";
            case APP_CONFIG_QUOTES:
                return "vnd.android.cursor.dir/vnd.appexpress.quotes";
            case QUOTES:
                return "vnd.android.cursor.dir/vnd.appexpress.quotes";
            case TAGS:
                return "vnd.android.cursor.dir/vnd.appexpress.tags";
            case QUOTES_ID_TAGS:
                return "vnd.android.cursor.dir/vnd.appexpress.tags";
            case QUOTES_ID:
                return "vnd.android.cursor.item/vnd.appexpress.quotes";
            case TAGS_QUOTE_ID:
                return "vnd.android.cursor.item/vnd.appexpress.tags";
            case USERS:
                return "vnd.android.cursor.dir/vnd.appexpress.users";
            case QUOTES_CONT_ID:
                return "vnd.android.cursor.dir/vnd.appexpress.users";
            case USERS_ID:
                return "vnd.android.cursor.item/vnd.appexpress.users";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Verbose log of the URI and requested columns.
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The caller's selection is combined with the builder's own filter, e.g. "quotes/42" reads
        // table quotes with id=? bound to "42", plus whatever the caller passed.
        Cursor c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);

        // Registers the URI on the cursor so that a notifyChange on it from insert, update or
        // delete makes observing cursors reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * The match argument selects only the plain collection cases; the default branch passes the
     * URI on, and buildSimpleSelection matches it again.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case APP_CONFIGS: {
                return builder.table("appconfig");
            }
            case QUOTES: {
                return builder
                        .table("quotes");
            }
            case QUOTES_W_CONTRIBUTORS: {
                return builder
                        .table("quotes_with_contributors_data");
            }
            case QUOTES_W_TAG: {
                return builder
                        .table("quotes_with_tag_data");
            }
            case TAGS: {
                return builder
                        .table("tags");
            }
            case USERS: {
                return builder
                        .table("users");
            }

            default: {
                return buildSimpleSelection(uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        // Computed once and reused by every branch's notifyChange call.
        boolean syncToNetwork = !QuotesLibContract.hasCallerIsSyncAdapterParameter(uri);

        switch (match) {

            case APP_CONFIGS: {

                // insertOrThrow throws SQLException when the row breaks a constraint, whereas
                // quotes and users use replaceOrThrow, so a row with an existing unique key
                // replaces the stored one instead of failing.
                db.insertOrThrow("appconfig", null, values);
                getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
                // The returned URI is built from the key column in the values, not from the row id
                // the insert returns, so values must carry application_id.
                returnUri = QuotesLibContract.AppConfigs.buildAppConfigUri(
                        values.getAsString("application_id"));
                break;
            }
            case QUOTES: {

                db.replaceOrThrow("quotes", null, values);
                getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
                returnUri = QuotesLibContract.Quotes.buildQuoteUri(
                        values.getAsString("id"));
                break;
            }

            case TAGS: {

                db.insertOrThrow("tags", null, values);
                getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
                // The tag URI uses quote_id, matching TAGS_QUOTE_ID, which selects tags by
                // quote_id.
                returnUri = QuotesLibContract.Tags.buildTagUri(
                        values.getAsString("quote_id"));
                break;
            }

            case USERS: {

                db.replaceOrThrow("users", null, values);
                getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);
                returnUri = QuotesLibContract.Users.buildUserUri(
                        values.getAsString("id"));
                break;
            }
            // Item paths, nested paths and the joined-data paths cannot be inserted into.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i(TAG, "delete(uri=" + uri + ")");
        // Deleting the base URI wipes the whole database; it returns 1 whatever was removed, and
        // notifies without requesting a sync.
        if (QuotesLibContract.BASE_CONTENT_URI.equals(uri)) {
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri, null, false);
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Uses only the simple selection, so the joined-data paths throw here.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // Returns the number of rows the combined filter removed.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null,
                !QuotesLibContract.hasCallerIsSyncAdapterParameter(uri));
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // Returns the number of rows updated; the URI's key filter and the caller's selection both
        // apply.
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null,
                !QuotesLibContract.hasCallerIsSyncAdapterParameter(uri));
        return retVal;
    }


    /**
     * Runs every operation inside one transaction. Each operation calls back into insert, update
     * or delete on this provider, which take the same writable database from the helper and so
     * join the open transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and the index lets an operation refer back to results of earlier
                // operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // If any operation throws, this line is skipped, endTransaction rolls back all
            // changes, and the exception propagates to the caller.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every URI, matched or not, ends in the throwing default.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        String appId;

        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case APP_CONFIGS: {
                return builder.table("appconfig");
            }
            case APP_CONFIG_APP_ID: {
                appId = QuotesLibContract.AppConfigs.getAppId(uri);
                return builder.table("appconfig")
                        .where("application_id=?", appId);
            }
            case APP_CONFIG_QUOTES: {
                appId = QuotesLibContract.AppConfigs.getAppId(uri);
                return builder.table("quotes")
                        .where("application_id=?", appId);
            }
            case QUOTES: {
                return builder.table("quotes");
            }
            case QUOTES_ID: {
                String quoteId = QuotesLibContract.Quotes.getQuoteId(uri);
                return builder.table("quotes")
                        .where("id=?", quoteId);
            }
            case QUOTES_ID_TAGS: {
                String quoteId = QuotesLibContract.Quotes.getQuoteId(uri);
                return builder.table("tags")
                        .where("quote_id=?", quoteId);
            }
            case QUOTES_CONT_ID: {
                String contId = QuotesLibContract.Quotes.getContributorId(uri);
                return builder.table("users")
                        .where("id=?", contId);
            }
            case TAGS: {
                return builder.table("tags");
            }
            case TAGS_QUOTE_ID: {
                String tagId = QuotesLibContract.Tags.getTagId(uri);
                return builder.table("tags")
                        .where("quote_id=?", tagId);
            }
            case USERS: {
                return builder.table("users");
            }
            case USERS_ID: {
                String contId = QuotesLibContract.Users.getContributorId(uri);
                return builder.table("users")
                        .where("id=?", contId);
            }
            // Unmatched URIs and the codes without a case here, including the joined-data paths,
            // are rejected.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
