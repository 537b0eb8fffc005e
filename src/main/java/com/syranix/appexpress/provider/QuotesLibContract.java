/*
 * Defines the names that the app's local content provider and its SQLite schema share: the
 * authority, a URI path and MIME type pair for each table or view, column names, sort clauses, and
 * helpers that build and parse item URIs. Column interfaces are mixed into entity classes together
 * with BaseColumns, so each entity exposes both its own column names and _id. Item URIs are built
 * by appending one segment to an entity's CONTENT_URI, and the get...Id helpers read that segment
 * back as path segment 1. A query flag marks calls from the sync adapter; one method sets it and a
 * matching method tests it.
 */
package com.syranix.appexpress.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Definiciones de Contract para acceso a la db Local usando el ContentProvider
 */
public class QuotesLibContract {

    // The "content://" style URL that references the whole table
    public static final String CONTENT_AUTHORITY = "com.syranix.appexpress";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final long UPDATED_UNKNOWN = -1;
    /**
     * The database upgrade steps store -2, the same value as UPDATED_NEVER, in the sync_updated
     * column of every appconfig row.
     */
    public static final long UPDATED_NEVER = -2;

    // Caso especial para el URI con query parameter para indicar que fue invocado por el SyncManager
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        // TextUtils.equals accepts null, so a URI without the parameter, or with any value other
        // than exactly "true", gives false.
        return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
    }

    /**
     * The class only holds constants and static helpers, and the private constructor keeps it from
     * being instantiated.
     */
    private QuotesLibContract() {
    }

    // The "Paths" content for every table (multiple/single elements)
    private static final String PATH_APP_CONFIGS = "appconfig";
    /**
     * Each path string equals the name of the matching table or view in QuotesLibDatabase.Tables.
     */
    private static final String PATH_QUOTES = "quotes";
    private static final String PATH_QUOTES_W_CONTRIBUTORS = "quotes_with_contributors_data";
    private static final String PATH_QUOTES_W_TAG = "quotes_with_tag_data";
    private static final String PATH_USERS = "users";
    private static final String PATH_TAGS = "tags";

    // Columns in the Application Configuration table
    interface AppConfigsColumns {
        String APP_CONFIG_APP_ID = "application_id";
        String APP_CONFIG_APP_TITLE = "applicationTitle";
        String APP_CONFIG_ICON = "icon_image";
        String APP_CONFIG_HASHTAG = "hashtag";
        String APP_CONFIG_LOCALE = "locale";
        /**
         * This name matches the upper-case spelling used when QuotesLibDatabase.onUpgrade added
         * the column to appconfig.
         */
        String APP_CONFIG_FRIENDLY_URL_NAME = "FRIENDLY_URL_NAME";
        String APP_CONFIG_OWNER_ID = "owner_id";
        String APP_CONFIG_ICON_512 = "icon_image_512";
        String APP_CONFIG_IS_APPROVED = "is_approved";
        String APP_CONFIG_DESCRIPTION = "description";
        String APP_CONFIG_COLLAB_COUNT = "collaborators_count";
        String APP_CONFIG_SUBS_COUNT = "subscriptors_count";
        String APP_CONFIG_SUGGESTION_GUIDE = "suggestion_guide";
    }

    // Columns in the Quotes table
    interface QuotesColumns {
        /**
         * application_id is the same column name in appconfig, quotes and tags, which is how
         * quotes and tags are tied to their application.
         */
        String QUOTES_APP_ID = "application_id";
        String QUOTES_UPDATE_TIME = "update_time";
        /**
         * id is a separate column from BaseColumns._id; since database version 10 a unique index
         * allows at most one quotes row per id.
         */
        String QUOTES_ID = "id";
        String QUOTES_QUOTE_TEXT = "quote";
        String QUOTES_AUTHOR = "author";
        String QUOTES_SOURCE = "source";
        String QUOTES_IMAGE_URL = "imageurl";
        String QUOTES_THUMB_URL = "thumburl";
        String QUOTES_IMAGE_HEIGHT = "imageheight";
        String QUOTES_IMAGE_WIDTH = "imagewidth";
        String QUOTES_IMAGE_ANIMATED = "imageanimated";
        String QUOTES_TYPE = "type";
        /**
         * Both joined views match contributor_id against users.id.
         */
        String QUOTES_CONTRIBUTOR_ID = "contributor_id";
        String QUOTES_CANONICAL_POST_URL = "canonical_post_url";
    }

    // Columns in the Users table
    interface UsersColumns {
        String USERS_ID = "id";
        String USERS_NICK = "nick";
        String USERS_AVATAR = "avatar";
        String USERS_SOURCE = "source";
        String USERS_STATE = "state";
    }

    // Columns in the Quotes extended table
    interface QuotesWTagColumns {
        /**
         * Alias of tags.tag in the quotes_with_tag_data view, which has one row per tag of a
         * quote.
         */
        String QUOTES_TAG = "quote_tag";
    }

    // Columns in the Quotes extended table
    interface QuotesWContributorsColumns {
        /**
         * Aliases that the two joined views give to users.nick, avatar, state and source.
         */
        String QUOTES_CONTRIBUTOR_NICK = "contributor_nick";
        String QUOTES_CONTRIBUTOR_AVATAR = "contributor_avatar";
        String QUOTES_CONTRIBUTOR_STATE = "contributor_state";
        String QUOTES_CONTRIBUTOR_SOURCE = "contributor_source";
    }

    // Columns in the Tags table
    interface TagsColumns {
        String TAGS_TAG = "tag";
        String TAGS_APP_ID = "application_id";
        String TAGS_QUOTE_ID = "quote_id";
    }

    // Columns support sync state of any item
    public interface SyncColumns {
        /**
         * Only AppConfigs mixes these in; the database adds sync_tries, sync_new_items and
         * sync_last_read to appconfig and writes sync_updated and sync_state there.
         */
        String SYNC_UPDATED = "sync_updated";
        String SYNC_LAST_READ = "sync_last_read";
        String SYNC_NEW_ITEMS = "sync_new_items";
        String SYNC_STATE = "sync_state";
        String SYNC_TRIES = "sync_tries";
    }

    // Represents a Application, a collection of Quotes
    public static class AppConfigs implements AppConfigsColumns, BaseColumns, SyncColumns {
        /**
         * MIME types follow the Android cursor convention, e.g.
         * vnd.android.cursor.dir/vnd.appexpress.appconfig for a set of rows and
         * vnd.android.cursor.item/vnd.appexpress.appconfig for one row.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_APP_CONFIGS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_APP_CONFIGS;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_APP_CONFIGS).build();
        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT = APP_CONFIG_APP_TITLE + " COLLATE NOCASE ASC " ;
        /**
         * Same clause as DEFAULT_SORT; COLLATE NOCASE ignores ASCII case, so "banana" sorts before
         * "Cherry".
         */
        public static final String APP_TITLE_SORT = APP_CONFIG_APP_TITLE + " COLLATE NOCASE ASC ";

        public static Uri buildAppConfigUri(String appID) {
            return CONTENT_URI.buildUpon().appendPath(appID).build();
        }

        public static String getAppId(Uri uri) {
            // Reads path segment 1, so appconfig/42 gives "42"; a URI with a single segment, such
            // as CONTENT_URI itself, throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }


    // Represents Quotes belong into a App
    public static class Quotes implements QuotesColumns, BaseColumns {
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUOTES).build();

        // Default & Random "ORDER BY" clause.
        public static final String DEFAULT_SORT = QUOTES_QUOTE_TEXT + " ASC " ;
        /**
         * The cast sorts update_time as a number, newest first, whatever type it is stored as:
         * values 9 and 10 come out as 10 then 9, while a descending text sort would give 9 then
         * 10.
         */
        public static final String UPDATE_TIME_SORT = "CAST(" + QUOTES_UPDATE_TIME + " AS INTEGER)" + " DESC" ;
        public static final String RANDOM_SORT = "RANDOM()" ;

        public static Uri buildQuoteUri(String quoteID) {
            return CONTENT_URI.buildUpon().appendPath(quoteID).build();
        }

        public static Uri buildContributorUri(String userId) {
            return CONTENT_URI.buildUpon().appendPath(userId).appendPath(PATH_USERS).build();
        }

        public static String getQuoteId(Uri uri) {
            // For quotes/15 this returns "15"; getContributorId reads the same segment, so for a
            // contributor URI both methods return the user id.
            return uri.getPathSegments().get(1);
        }

        public static String getContributorId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


    // Represents Quotes with contributor users information
    public static class QuotesWContributors extends Quotes implements QuotesWContributorsColumns {
        /**
         * These static fields hide those in Quotes, but the inherited buildQuoteUri and
         * buildContributorUri still use Quotes.CONTENT_URI, because a static method resolves
         * CONTENT_URI in the class that declares it.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES_W_CONTRIBUTORS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES_W_CONTRIBUTORS;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUOTES_W_CONTRIBUTORS).build();

    }


    // Represents Quotes table joins with tags columns
    public static class QuotesWTags extends Quotes implements QuotesWContributorsColumns, QuotesWTagColumns {
        /**
         * Also takes the contributor columns because the quotes_with_tag_data view joins both tags
         * and users.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES_W_TAG;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_QUOTES_W_TAG;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUOTES_W_TAG).build();

    }


    // Represents Tags data into a Quotes and an AppConfig
    public static class Tags implements TagsColumns, BaseColumns {
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_TAGS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_TAGS;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TAGS).build();
        // Default & Random "ORDER BY" clause.
        public static final String DEFAULT_SORT = TAGS_TAG + " ASC " ;
        public static final String RANDOM_SORT = "RANDOM()" ;

        public static Uri buildTagUri(String appID) {
            return CONTENT_URI.buildUpon().appendPath(appID).build();
        }

        public static String getTagId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    // Represents users to display the photo
    public static class Users implements UsersColumns, BaseColumns {
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.appexpress." + PATH_USERS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.appexpress." + PATH_USERS;
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
        // Default & Random "ORDER BY" clause.
        public static final String DEFAULT_SORT = USERS_ID + " ASC " ;
        public static final String RANDOM_SORT = "RANDOM()" ;

        public static Uri buildUserUri(String userId) {
            // Builds users/{userId}; getContributorId below returns that id from segment 1.
            return CONTENT_URI.buildUpon().appendPath(userId).build();
        }

        public static String getContributorId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
