/*
 * Reads collections, articles, tags and owners from a content provider, maps cursor rows onto the
 * shared model objects, and writes collection sync states back. Each query names its columns
 * through a private projection interface whose int constants are positions in that array, so row
 * mapping reads cells by index. The querying methods share one path: build a selection and its
 * string arguments, query the ContentResolver with a sort order that may also carry LIMIT and
 * OFFSET, walk the cursor from the first row until after the last, then close it. A null or empty
 * cursor gives null for single lookups, an empty list for list lookups and 0 for the count.
 * Collection reads run a second Users query per owner, and getMyCollectionsTopArticles builds on
 * getLocalCollections.
 */
package com.syranix.appexpress.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.Tag;
import com.syranix.quotes.shared.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton Class for access to the data storage
 *
 */

public class AppExpressDataAccessLayer extends DataAccessLayer {
    /**
     * Created eagerly when the class loads and handed out by getInstance; with the private
     * constructor below, this is the only instance this class itself ever creates.
     */
    private static AppExpressDataAccessLayer myAppExpressDataAccessLayer = new AppExpressDataAccessLayer();


    private AppExpressDataAccessLayer() {
    }

    /**
     * Returns the shared instance typed as the base DataAccessLayer, so a caller sees only what
     * that type declares unless it casts.
     */
    public static DataAccessLayer getInstance() {
        return myAppExpressDataAccessLayer;
    }

    /**
     * Columns read from AppConfigs rows by getCollection and getLocalCollections; each int below
     * is the index of its name in PROJECTION, so adding, removing or reordering a name means
     * shifting every constant after it.
     */
    private interface AppConfigsQuery {
        String[] PROJECTION = {
                "_id",
                "application_id",
                "locale",
                "applicationTitle",
                "hashtag",
                "icon_image",
                "FRIENDLY_URL_NAME",
                "sync_updated",
                "sync_state",
                "sync_tries",
                "sync_new_items",
                "owner_id",
                "icon_image_512",
                "is_approved",
                "description",
                "suggestion_guide",
                "collaborators_count",
                "subscriptors_count"
        };

        /**
         * These indexes must track PROJECTION one for one: OWNER_ID is 11 because "owner_id" is
         * the twelfth entry, counting from 0 at "_id".
         */
        int _ID = 0;
        int APPLICATION_ID = 1;
        int LOCALE = 2;
        int APP_TITLE = 3;
        int HASHTAG = 4;
        int ICON = 5;
        int FRIENDLY_URL_NAME = 6;
        int SYNC_UPDATED = 7;
        int SYNC_STATE = 8;
        int SYNC_TRIES = 9;
        int SYNC_NEW_ITEMS = 10;
        int OWNER_ID = 11;
        int ICON_512 = 12;
        int IS_APPROVED = 13;
        int DESCRIPTION = 14;
        int SUGGESTION_GUIDE =15;
        int COLLAB_COUNT =16;
        int SUBS_COUNT =17;
    }

    /**
     * Columns for the owner lookup by user id; USERS_ID 0, USERS_AVATAR 1 and USERS_NICK 2 follow
     * the array order.
     */
    private interface UsersQuery {
        String[] PROJECTION = {
                "id",
                "avatar",
                "nick"
        };

        int USERS_ID = 0;
        int USERS_AVATAR = 1;
        int USERS_NICK = 2;
    }

    /**
     * A single aggregate column, so the cursor holds one row whose only cell is the number of
     * AppConfigs rows.
     */
    private interface AppConfigsNumberQuery {
        String[] PROJECTION = {
                "COUNT(*)"
        };

        int APPSTOT = 0;
    }

    /**
     * Quote columns without contributor fields; its positions are handed out through the
     * getAllQuotesQuery_* methods below.
     */
    private interface QuotesQuery {
        String[] PROJECTION = {
                "_id",
                "quote",
                "application_id",
                "id",
                "imageurl",
                "thumburl",
                "source",
                "author",
                "type",
                "update_time",
                "contributor_id",
                "canonical_post_url"
        };

        int _ID = 0;
        int QUOTE_TEXT = 1;
        int QUOTE_APP_ID = 2;
        int QUOTE_ID = 3;
        int IMAGE_URL = 4;
        int THUMB_URL = 5;
        int SOURCE = 6;
        int AUTHOR = 7;
        int TYPE = 8;
        int UPDATE_TIME = 9;
        int QUOTES_CONTRIBUTOR_ID = 10;
        int QUOTES_CANONICAL_POST_URL = 11;
    }

    /**
     * Quote columns joined with contributor and image-size fields; used against both the
     * QuotesWContributors and QuotesWTags URIs, so one row-mapping block serves either source.
     */
    private interface QuotesWContributorsQuery {
        String[] PROJECTION = {
                "_id",
                "quote",
                "application_id",
                "id",
                "imageurl",
                "thumburl",
                "source",
                "author",
                "type",
                "update_time",
                "contributor_id",
                "contributor_nick",
                "contributor_avatar",
                "contributor_state",
                "contributor_source",
                "canonical_post_url",
                "imagewidth",
                "imageheight",
                "imageanimated"
        };

        /**
         * Same positions as QuotesQuery up to UPDATE_TIME; from 10 on they diverge, e.g. the
         * canonical post URL is 15 here but 11 there, so the two sets must not be mixed on one
         * cursor.
         */
        int _ID = 0;
        int QUOTE_TEXT = 1;
        int QUOTE_APP_ID = 2;
        int QUOTE_ID = 3;
        int IMAGE_URL = 4;
        int THUMB_URL = 5;
        int SOURCE = 6;
        int AUTHOR = 7;
        int TYPE = 8;
        int UPDATE_TIME = 9;
        int QUOTES_CONTRIBUTOR_ID = 10;
        int QUOTES_CONTRIBUTOR_NICK = 11;
        int QUOTES_CONTRIBUTOR_AVATAR = 12;
        int QUOTES_CONTRIBUTOR_STATE = 13;
        int QUOTES_CONTRIBUTOR_SOURCE = 14;
        int QUOTES_CANONICAL_POST_URL = 15;
        int IMAGE_WIDTH = 16;
        int IMAGE_HEIGHT = 17;
        int IMAGE_ANIMATED = 18;
    }

    /**
     * One row per collection, quote and tag, read by getTagsByArticle into Tag objects.
     */
    private interface TagsQuery {
        String[] PROJECTION = {
                "application_id",
                "quote_id",
                "tag"
        };

        int APP_ID = 0;
        int QUOTE_ID = 1;
        int TAG = 2;
    }

    /**
     * DISTINCT rides inside the projection, so when the provider places the projection right after
     * SELECT the query returns each tag once.
     */
    private interface CollTagsQuery {
        String[] PROJECTION = {
                "DISTINCT tag"
        };

        int TAG = 0;
    }

    /**
     * These accessors return positions within QuotesQuery.PROJECTION, so a caller holding a cursor
     * with that column order can read cells by index.
     */
    public int getAllQuotesQuery_QuoteColumn() {
        return QuotesQuery.QUOTE_TEXT;
    }

    public int getAllQuotesQuery_QuoteIDColumn() {
        return QuotesQuery.QUOTE_ID;
    }

    public int getAllQuotesQuery_ImageUrlColumn() {
        return QuotesQuery.IMAGE_URL;
    }

    public int getAllQuotesQuery_SourceColumn() {
        return QuotesQuery.SOURCE;
    }

    public int getAllQuotesQuery_AuthorColumn() {
        return QuotesQuery.AUTHOR;
    }

    /**
     * Get a Single Collection details from local storage and adds related Owner info
     *
     * @param context Application Context
     * @param id      Application ID of the Collection
     */
    @Override
    public Collection getCollection(Context context, String id) {
        // Stays null when the cursor is null or has no rows, which is what the caller receives.
        Collection col = null;

        String mSelectionClause;
        // Allocated with one slot that receives the id below, or is replaced by null together with
        // the clause when there is no id.
        String[] mSelectionArgs = {""};

        // A null or empty id drops the filter entirely, so the query covers every AppConfigs row
        // and the first one in title order is returned.
        if (id == null || id.equals("")) {
            mSelectionClause = null;
            mSelectionArgs = null;
        } else {
            // Defines the selection clause
            mSelectionClause = "application_id = ?";
            mSelectionArgs[0] = id;
        }

        // Sort by Collection Name
        String mSortOrder = "applicationTitle COLLATE NOCASE ASC ";

        Cursor mCursor = null;
        mCursor = context.getContentResolver().query(
                QuotesLibContract.AppConfigs.CONTENT_URI,   // The content URI
                AppConfigsQuery.PROJECTION,         // The columns to return for each row
                mSelectionClause,
                mSelectionArgs,
                mSortOrder);                        // The sort order for the returned rows

        // Both a null cursor and a zero-row cursor fall through to return null.
        if (mCursor != null) {
            if(mCursor.getCount()!=0){
                mCursor.moveToFirst();
                col = new Collection();
                col.setId(mCursor.getString(AppConfigsQuery.APPLICATION_ID));
                col.setTitle(mCursor.getString(AppConfigsQuery.APP_TITLE));
                col.setHashTag(mCursor.getString(AppConfigsQuery.HASHTAG));
                col.setLocale(mCursor.getString(AppConfigsQuery.LOCALE));
                col.setIcon(mCursor.getString(AppConfigsQuery.ICON));
                col.setFriendlyUrlName(mCursor.getString(AppConfigsQuery.FRIENDLY_URL_NAME));
                col.setSuggestionGuide(mCursor.getString(AppConfigsQuery.SUGGESTION_GUIDE));
                // The state is stored as text and turned back into a SyncStates value here;
                // updateCollsSyncState writes this same column with newState.toString().
                col.setSyncState(SyncStates.valueFrom(mCursor.getString(AppConfigsQuery.SYNC_STATE)));
                col.setSyncUpdated(mCursor.getInt(AppConfigsQuery.SYNC_UPDATED));
                col.setSyncTries(mCursor.getInt(AppConfigsQuery.SYNC_TRIES));
                col.setSyncNewItems(mCursor.getInt(AppConfigsQuery.SYNC_NEW_ITEMS));
                col.setIcon512(mCursor.getString(AppConfigsQuery.ICON_512));
                col.setIsApproved(mCursor.getString(AppConfigsQuery.IS_APPROVED));
                col.setDescription(mCursor.getString(AppConfigsQuery.DESCRIPTION));
                col.setCollaboratorsCount(mCursor.getInt(AppConfigsQuery.COLLAB_COUNT));
                col.setSubscriptorsCount(mCursor.getInt(AppConfigsQuery.SUBS_COUNT));

                // OWNER
                Integer OwnerDB_ID=mCursor.getInt(AppConfigsQuery.OWNER_ID);
                // An owner id of 0 skips the lookup and leaves the owner unset; any other value
                // triggers one extra Users query.
                if(OwnerDB_ID != null && OwnerDB_ID!=0){
                    // Defines the selection clause
                    String mUserSelectionClause = "id = ?";

                    //Convert the owner ID to string

                    String[] mUserSelectionArgs = {String.valueOf(OwnerDB_ID)};
                    // Sort by User ID
                    mSortOrder = "id ASC ";
                    // Selection arguments must be strings, hence the String.valueOf above;
                    // mSortOrder is reused for this query because the AppConfigs query has already
                    // run.
                    Cursor mUserCursor = context.getContentResolver().query(
                            QuotesLibContract.Users.CONTENT_URI,   // The content URI
                            UsersQuery.PROJECTION,                       // The columns to return for each row
                            mUserSelectionClause,
                            mUserSelectionArgs,
                            mSortOrder);                        // The sort order for the returned rows
                    if (mUserCursor != null) {
                        if(mUserCursor.getCount()!=0) {
                            mUserCursor.moveToFirst();
                            User mOwner = new User();
                            // The user id is read as an int and turned back into a string for the
                            // model.
                            mOwner.setId(String.valueOf(mUserCursor.getInt(UsersQuery.USERS_ID)));
                            mOwner.setNick(mUserCursor.getString(UsersQuery.USERS_NICK));
                            mOwner.setAvatar(mUserCursor.getString(UsersQuery.USERS_AVATAR));
                            col.setOwner(mOwner);
                        }
                        // The user cursor is closed inside its own null check, before the outer
                        // cursor, whether or not a user row was found.
                        mUserCursor.close();
                    }
                }
            }

            // Closed after mapping, on the zero-row path as well.
            mCursor.close();
        }
        return col;
    }
    /**
     * Ignores both arguments and always returns a new empty list; no query is made.
     */
    @Override
    public List<Background> getBackgroundsBySetName(Context context, String bgSetName) {
        List<Background> backgrounds = new ArrayList<Background>();


        return backgrounds;
    }

    /**
     * Get a Single Article details from local storage
     *
     * @param context Application Context
     * @param id      ID of the Article
     */
    public Article getArticle(Context context, String id) {
        // Null unless the query yields at least one row.
        Article theArticle = null;


        // Defines the selection clause
        String mSelectionClause = "id = ?";

        // The id is bound as the one argument, so it never becomes part of the SQL text.
        String[] mSelectionArgs = {id};

        // CAST compares update_time as numbers: as text "9" would sort above "10", as integers 10
        // comes first; if several rows share the id, only the newest is mapped.
        String mSortOrder = "CAST(update_time AS INTEGER) DESC";


        Cursor mCursor = null;
        mCursor = context.getContentResolver().query(
                QuotesLibContract.QuotesWContributors.CONTENT_URI,   // The content URI
                QuotesWContributorsQuery.PROJECTION,         // The columns to return for each row
                mSelectionClause,
                mSelectionArgs,
                mSortOrder);                        // The sort order for the returned rows

        if (mCursor != null) {
            if(mCursor.getCount()!=0){
                mCursor.moveToFirst();

                // Article
                theArticle = new Article();
                // Quote columns map onto Article as follows: source becomes title, quote becomes
                // text, author becomes category, imageurl becomes the media URL; the collection id
                // comes from application_id.
                theArticle.setCollectionId(mCursor.getString(QuotesWContributorsQuery.QUOTE_APP_ID));
                theArticle.setId(mCursor.getString(QuotesWContributorsQuery.QUOTE_ID));
                theArticle.setTitle(mCursor.getString(QuotesWContributorsQuery.SOURCE));
                theArticle.setText(mCursor.getString(QuotesWContributorsQuery.QUOTE_TEXT));
                theArticle.setCategory(mCursor.getString(QuotesWContributorsQuery.AUTHOR));
                theArticle.setType(mCursor.getString(QuotesWContributorsQuery.TYPE));
                theArticle.setMediaUrl(mCursor.getString(QuotesWContributorsQuery.IMAGE_URL));
                theArticle.setThumbUrl(mCursor.getString(QuotesWContributorsQuery.THUMB_URL));
                theArticle.setImageWidth(mCursor.getInt(QuotesWContributorsQuery.IMAGE_WIDTH));
                theArticle.setImageHeight(mCursor.getInt(QuotesWContributorsQuery.IMAGE_HEIGHT));
                theArticle.setImageAnimated(mCursor.getInt(QuotesWContributorsQuery.IMAGE_ANIMATED));
                theArticle.setUpdateTime(mCursor.getString(QuotesWContributorsQuery.UPDATE_TIME));
                theArticle.setCanonicalPostUrl(mCursor.getString(QuotesWContributorsQuery.QUOTES_CANONICAL_POST_URL));

                // Contributor
                Integer ContributorDB_ID=mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID);
                // A contributor id of 0 leaves the contributor unset; otherwise the User is filled
                // from fields of the same joined row, so no second query runs, unlike the owner
                // lookup for collections.
                if(ContributorDB_ID != null && ContributorDB_ID!=0){

                    User mContributor = new User();
                    // Here the id is read straight as a string, while the owner lookup converts it
                    // from an int.
                    mContributor.setId(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID));
                    mContributor.setNick(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_NICK));
                    mContributor.setAvatar(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_AVATAR));
                    mContributor.setState(mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_STATE));
                    mContributor.setSource(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_SOURCE));
                    theArticle.setContributor(mContributor);

                }
            }

            // Closed whether or not a row was mapped.
            mCursor.close();
        }
        return theArticle;
    }

    /**
     * Get All Collection's Articles from local storage
     *
     * @param context Application Context
     * @param collId  Application ID of the Collection
     */
    @Override
    public List<Article> getCollectionArticles(Context context, String collId) {
        // Passes a null tag and -1 for offset and limit, which means no tag filter and no paging.
        return getCollectionArticles(context, collId, null, -1, -1);
    }

    /**
     * Get All Collection's Articles from local storage filtered by Tag and paged
     *
     * @param context   Application Context
     * @param collId    Application inner ID of the Collection
     * @param filterTag Tag for filtering
     * @param offset    Rows to skip, only applied together with a limit (-1: none)
     * @param limit     Maximum number of rows (-1: no limit)
     */
    public List<Article> getCollectionArticles(Context context, String collId, String filterTag, int offset, int limit) {
        // Returned empty when the cursor is null or has no rows.
        List<Article> articles = new ArrayList<Article>();

        String mSelectionClause;
        String[] mSelectionArgs;
        String mSortOrder;
        Cursor mCursor;

        // A null or empty tag queries QuotesWContributors by collection alone; any other tag
        // switches to QuotesWTags and adds a quote_tag match.
        if (filterTag == null || "".equals(filterTag)) {
            // Defines the selection clause
            mSelectionClause = "application_id = ?";
            mSelectionArgs = new String[]{collId};
            mSortOrder = "CAST(update_time AS INTEGER) DESC";
            // Paging is appended to the sort order string because this query call has no limit
            // argument; it takes effect when the provider puts the sort order after ORDER BY.
            // Example: limit 20, offset 40 gives "CAST(update_time AS INTEGER) DESC LIMIT 20
            // OFFSET 40", rows 41 to 60. An offset without a limit is dropped.
            if (limit != -1 && offset != -1) {
                mSortOrder = mSortOrder + " LIMIT " + String.valueOf(limit) + " OFFSET " + String.valueOf(offset);
            } else if (limit != -1) {
                mSortOrder = mSortOrder + " LIMIT " + String.valueOf(limit);
            }
            mCursor = context.getContentResolver().query(
                    QuotesLibContract.QuotesWContributors.CONTENT_URI,   // The content URI
                    QuotesWContributorsQuery.PROJECTION,           // The columns to return for each row
                    mSelectionClause,
                    mSelectionArgs,
                    mSortOrder);                        // The sort order for the returned rows
        } else {
            // Both arguments are bound rather than concatenated; the projection stays
            // QuotesWContributorsQuery so the mapping loop below needs no branch.
            mSelectionClause = "application_id = ? AND quote_tag = ?";
            mSelectionArgs = new String[]{collId, filterTag};
            mSortOrder = "CAST(update_time AS INTEGER) DESC";
            // Same paging rules as the untagged branch.
            if (limit != -1 && offset != -1) {
                mSortOrder = mSortOrder + " LIMIT " + String.valueOf(limit) + " OFFSET " + String.valueOf(offset);
            } else if (limit != -1) {
                mSortOrder = mSortOrder + " LIMIT " + String.valueOf(limit);
            }
            mCursor = context.getContentResolver().query(
                    QuotesLibContract.QuotesWTags.CONTENT_URI,   // The content URI
                    QuotesWContributorsQuery.PROJECTION,       // The columns to return for each row
                    mSelectionClause,
                    mSelectionArgs,
                    mSortOrder);                        // The sort order for the returned rows
        }
        if (mCursor != null) {
            // The count check skips empty cursors; after moveToFirst, the isAfterLast loop visits
            // each row exactly once.
            if(mCursor.getCount()!=0){
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    Article article = new Article();
                    // Column mapping matches getArticle, except that no collection id is copied
                    // onto each Article here.
                    article.setId(mCursor.getString(QuotesWContributorsQuery.QUOTE_ID));
                    article.setTitle(mCursor.getString(QuotesWContributorsQuery.SOURCE));
                    article.setText(mCursor.getString(QuotesWContributorsQuery.QUOTE_TEXT));
                    article.setCategory(mCursor.getString(QuotesWContributorsQuery.AUTHOR));
                    article.setType(mCursor.getString(QuotesWContributorsQuery.TYPE));
                    article.setMediaUrl(mCursor.getString(QuotesWContributorsQuery.IMAGE_URL));
                    article.setThumbUrl(mCursor.getString(QuotesWContributorsQuery.THUMB_URL));
                    article.setImageWidth(mCursor.getInt(QuotesWContributorsQuery.IMAGE_WIDTH));
                    article.setImageHeight(mCursor.getInt(QuotesWContributorsQuery.IMAGE_HEIGHT));
                    article.setImageAnimated(mCursor.getInt(QuotesWContributorsQuery.IMAGE_ANIMATED));
                    article.setUpdateTime(mCursor.getString(QuotesWContributorsQuery.UPDATE_TIME));
                    article.setCanonicalPostUrl(mCursor.getString(QuotesWContributorsQuery.QUOTES_CANONICAL_POST_URL));

                    //Contributor
                    Integer ContributorDB_ID=mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID);
                    // Same contributor rule as getArticle: a zero contributor id leaves the
                    // contributor unset.
                    if(ContributorDB_ID != null && ContributorDB_ID!=0){

                        User mContributor = new User();
                        mContributor.setId(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID));
                        mContributor.setNick(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_NICK));
                        mContributor.setAvatar(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_AVATAR));
                        mContributor.setState(mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_STATE));
                        mContributor.setSource(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_SOURCE));
                        article.setContributor(mContributor);
                    }

                    articles.add(article);
                    // Advancing here is what ends the loop; without it isAfterLast would never
                    // become true.
                    mCursor.moveToNext();
                }
            }

            // Closed after the last row, or right away for an empty cursor.
            mCursor.close();
        }
        return articles;
    }

    /**
     * Get all configured Collections from local storage with Owner info (Used for Collections Administration)
     *
     * @param context Application Context
     */
    public List<Collection> getLocalCollections(Context context) {
        List<Collection> collections = new ArrayList<Collection>();


        // Sort by Collection Name
        String mSortOrder = "applicationTitle COLLATE NOCASE ASC ";

        // No selection, so every AppConfigs row is returned, ordered by title ignoring case.
        Cursor mCursor = null;
        mCursor = context.getContentResolver().query(
                QuotesLibContract.AppConfigs.CONTENT_URI,   // The content URI
                AppConfigsQuery.PROJECTION,         // The columns to return for each row
                null,
                null,
                mSortOrder);                        // The sort order for the returned rows

        if (mCursor != null) {
            if(mCursor.getCount()!=0){
                mCursor.moveToFirst();
                // Each row becomes a Collection with the same fields getCollection maps.
                while (!mCursor.isAfterLast()) {
                    Collection col = new Collection();
                    col.setId(mCursor.getString(AppConfigsQuery.APPLICATION_ID));
                    col.setTitle(mCursor.getString(AppConfigsQuery.APP_TITLE));
                    col.setHashTag(mCursor.getString(AppConfigsQuery.HASHTAG));
                    col.setLocale(mCursor.getString(AppConfigsQuery.LOCALE));
                    col.setIcon(mCursor.getString(AppConfigsQuery.ICON));
                    col.setFriendlyUrlName(mCursor.getString(AppConfigsQuery.FRIENDLY_URL_NAME));
                    col.setSyncState(SyncStates.valueFrom(mCursor.getString(AppConfigsQuery.SYNC_STATE)));
                    col.setSyncUpdated(mCursor.getInt(AppConfigsQuery.SYNC_UPDATED));
                    col.setSyncTries(mCursor.getInt(AppConfigsQuery.SYNC_TRIES));
                    col.setSyncNewItems(mCursor.getInt(AppConfigsQuery.SYNC_NEW_ITEMS));
                    col.setIcon512(mCursor.getString(AppConfigsQuery.ICON_512));
                    col.setIsApproved(mCursor.getString(AppConfigsQuery.IS_APPROVED));
                    col.setDescription(mCursor.getString(AppConfigsQuery.DESCRIPTION));
                    col.setSuggestionGuide(mCursor.getString(AppConfigsQuery.SUGGESTION_GUIDE));
                    col.setCollaboratorsCount(mCursor.getInt(AppConfigsQuery.COLLAB_COUNT));
                    col.setSubscriptorsCount(mCursor.getInt(AppConfigsQuery.SUBS_COUNT));

                    // Each collection with a nonzero owner costs one extra Users query, so N
                    // collections can mean N+1 queries in all.
                    Integer OwnerDB_ID=mCursor.getInt(AppConfigsQuery.OWNER_ID);
                    if(OwnerDB_ID != null && OwnerDB_ID!=0){
                        // Defines the selection clause
                        String mUserSelectionClause = "id = ?";

                        //Convert the owner ID to string

                        String[] mUserSelectionArgs = {String.valueOf(OwnerDB_ID)};
                        // Sort by User ID
                        mSortOrder = "id ASC ";
                        // Overwriting mSortOrder does not affect the outer cursor, whose query
                        // already ran with the title order.
                        Cursor mUserCursor = context.getContentResolver().query(
                                QuotesLibContract.Users.CONTENT_URI,   // The content URI
                                UsersQuery.PROJECTION,                       // The columns to return for each row
                                mUserSelectionClause,
                                mUserSelectionArgs,
                                mSortOrder);                        // The sort order for the returned rows
                        if (mUserCursor != null) {
                            if(mUserCursor.getCount()!=0) {
                                mUserCursor.moveToFirst();
                                User mOwner = new User();
                                mOwner.setId(String.valueOf(mUserCursor.getInt(UsersQuery.USERS_ID)));
                                mOwner.setNick(mUserCursor.getString(UsersQuery.USERS_NICK));
                                mOwner.setAvatar(mUserCursor.getString(UsersQuery.USERS_AVATAR));
                                col.setOwner(mOwner);
                            }
                            mUserCursor.close();
                        }
                    }

                    // Added whether or not an owner was found, so the list has one entry per
                    // AppConfigs row.
                    collections.add(col);
                    mCursor.moveToNext();
                }
            }

            mCursor.close();
        }
        return collections;
    }

    /**
     * Get total number of configured Collections from local storage
     *
     * @param context Application Context
     */
    public long getNumberLocalCollections(Context context) {
        // Stays 0 when the cursor is null or empty or the count text does not parse.
        long appstot = 0;



        // Sort by Collection Name
        String mSortOrder = "applicationTitle COLLATE NOCASE ASC ";

        Cursor mCursor = null;
        // The sort order is passed although COUNT(*) folds all rows into one, so it has no effect
        // on the result.
        mCursor = context.getContentResolver().query(
                QuotesLibContract.AppConfigs.CONTENT_URI,   // The content URI
                AppConfigsNumberQuery.PROJECTION,    // The columns to return for each row
                null,
                null,
                mSortOrder);                   // The sort order for the returned rows

        if (mCursor != null) {
            if(mCursor.getCount()!=0) {
                mCursor.moveToFirst();
                try {
                    // The count is read as text and parsed as a long; a NumberFormatException is
                    // swallowed and leaves 0.
                    appstot = Long.parseLong(mCursor.getString(AppConfigsNumberQuery.APPSTOT));
                } catch (NumberFormatException nfe) {
                }
            }
            mCursor.close();
        }
        return appstot;
    }

    /**
     * Get the 100 most recent Articles across all enabled local Collections from local storage
     *
     * @param context Application Context
     */
    public List<Article> getMyCollectionsTopArticles(Context context) {
        List<Article> articles = new ArrayList<Article>();

        // Loaded first, including owner lookups, and used twice: to build the IN list of enabled
        // ids and to attach each Article to its Collection.
        final List<Collection> localCollections = getLocalCollections(context);

        String mSelectionClause;
        String[] mSelectionArgs;

        // Only the enabled local Collections, so that the limit counts their Articles alone
        List<String> enabledIds = new ArrayList<String>();
        for (Collection col : localCollections) {
            // Only collections whose sync state reports isEnable() contribute an id, so the limit
            // below counts their articles alone.
            if (col.getSyncState().isEnable()) enabledIds.add(col.getId());
        }
        // One placeholder per id keeps the values bound: three enabled ids give "application_id IN
        // (?,?,?)" with three arguments; with none enabled the list is "IN ()" and the argument
        // array is empty.
        mSelectionClause = "application_id IN (" + TextUtils.join(",", Collections.nCopies(enabledIds.size(), "?")) + ")";
        mSelectionArgs = enabledIds.toArray(new String[enabledIds.size()]);

        // LIMIT 100 rides in the sort order, so it caps the newest 100 rows across all enabled
        // collections together, not 100 per collection.
        String mSortOrder = "CAST(update_time AS INTEGER) DESC LIMIT 100";

        Cursor mCursor = null;
        mCursor = context.getContentResolver().query(
                QuotesLibContract.QuotesWContributors.CONTENT_URI,   // The content URI
                QuotesWContributorsQuery.PROJECTION,           // The columns to return for each row
                mSelectionClause,
                mSelectionArgs,
                mSortOrder);                        // The sort order for the returned rows

        if (mCursor != null) {
            if(mCursor.getCount()!=0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    Article article = new Article();
                    // Stays null when no loaded collection has the row's application_id.
                    Collection thisArticleCollection = null;

                    // Linear search by collection id for every row, so the work grows with rows
                    // times collections.
                    for (Collection col : localCollections) {
                        if (col.getId().equals(mCursor.getString(QuotesWContributorsQuery.QUOTE_APP_ID))) {
                            thisArticleCollection = col;
                            break;
                        }
                    }

                    // Rows whose collection is missing or not enabled are skipped, so the list can
                    // hold fewer than 100 entries; this repeats the enabled filter from the IN
                    // clause against the loaded list.
                    if (thisArticleCollection != null && thisArticleCollection.getSyncState().isEnable()) {

                        // Set values
                        article.setCollection(thisArticleCollection);
                        article.setId(mCursor.getString(QuotesWContributorsQuery.QUOTE_ID));
                        article.setTitle(mCursor.getString(QuotesWContributorsQuery.SOURCE));
                        article.setText(mCursor.getString(QuotesWContributorsQuery.QUOTE_TEXT));
                        article.setCategory(mCursor.getString(QuotesWContributorsQuery.AUTHOR));
                        article.setType(mCursor.getString(QuotesWContributorsQuery.TYPE));
                        article.setMediaUrl(mCursor.getString(QuotesWContributorsQuery.IMAGE_URL));
                        article.setThumbUrl(mCursor.getString(QuotesWContributorsQuery.THUMB_URL));
                        article.setImageWidth(mCursor.getInt(QuotesWContributorsQuery.IMAGE_WIDTH));
                        article.setImageHeight(mCursor.getInt(QuotesWContributorsQuery.IMAGE_HEIGHT));
                        article.setImageAnimated(mCursor.getInt(QuotesWContributorsQuery.IMAGE_ANIMATED));
                        article.setUpdateTime(mCursor.getString(QuotesWContributorsQuery.UPDATE_TIME));
                        article.setCanonicalPostUrl(mCursor.getString(QuotesWContributorsQuery.QUOTES_CANONICAL_POST_URL));

                        // Contributor
                        Integer ContributorDB_ID=mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID);
                        if(ContributorDB_ID != null && ContributorDB_ID!=0){

                            User mContributor = new User();
                            mContributor.setId(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_ID));
                            mContributor.setNick(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_NICK));
                            mContributor.setAvatar(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_AVATAR));
                            mContributor.setState(mCursor.getInt(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_STATE));
                            mContributor.setSource(mCursor.getString(QuotesWContributorsQuery.QUOTES_CONTRIBUTOR_SOURCE));
                            article.setContributor(mContributor);
                        }

                        articles.add(article);
                    }
                    // Advances outside the enabled check, so skipped rows also move the cursor
                    // forward and the loop still ends.
                    mCursor.moveToNext();
                }
            }

            mCursor.close();
        }
        return articles;
    }

    /**
     * Get all Collection's Answers (always an empty list)
     *
     * @param context Application Context
     * @param collId  Application inner ID of the Collection
     */
    @Override
    public List<Answer> getCollectionAnswers(Context context, String collId) {
        // Always a new empty list; neither argument is used and no query is made.
        List<Answer> answers = new ArrayList<Answer>();


        return answers;
    }

    /**
     * Get all distinct Collection's Tags from local storage
     *
     * @param context Application Context
     * @param collId  Application inner ID of the Collection
     */
    @Override
    public List<String> getCollectionTags(Context context, String collId) {
        List<String> tags = new ArrayList<String>();


        // Defines the selection clause
        String mTagsSelectionClause = "application_id = ?";
        // The collection id is the single bound argument.
        String[] mTagsSelectionArgs = {collId};
        // Sort by Tag
        String mTagsSortOrder = "tag ASC ";
        // With DISTINCT in the projection, two quotes both tagged "love" yield one "love" entry;
        // names come back sorted by tag.
        Cursor mTagsCursor = context.getContentResolver().query(
                QuotesLibContract.Tags.CONTENT_URI,   // The content URI
                CollTagsQuery.PROJECTION,                       // The columns to return for each row
                mTagsSelectionClause,
                mTagsSelectionArgs,
                mTagsSortOrder);                        // The sort order for the returned rows
        if (mTagsCursor != null) {
            if(mTagsCursor.getCount()!=0) {
                mTagsCursor.moveToFirst();
                while (!mTagsCursor.isAfterLast()) {
                    // Only the tag text is kept; which quote carried it is not recorded in this
                    // list.
                    tags.add(mTagsCursor.getString(CollTagsQuery.TAG));
                    mTagsCursor.moveToNext();
                }
            }

            mTagsCursor.close();
        }
        return tags;
    }

    /**
     * Get the Tags of all Articles of a Collection from local storage
     *
     * @param context Application Context
     * @param appId   Application inner ID of the Collection
     */
    @Override
    public List<Tag> getTagsByArticle(Context context, String appId) {
        List<Tag> tags = new ArrayList<Tag>();


        // Defines the selection clause
        String mTagsSelectionClause = "application_id = ?";
        // Despite the method name, the filter is a collection id, not an article id.
        String[] mTagsSelectionArgs = {appId};
        // Sort by Tag
        String mTagsSortOrder = "tag ASC ";
        // No DISTINCT here, so every tag row comes back: quote q1 tagged "a" and "b" gives two Tag
        // objects, each keeping its collection and quote ids, sorted by tag.
        Cursor mTagsCursor = context.getContentResolver().query(
                QuotesLibContract.Tags.CONTENT_URI,   // The content URI
                TagsQuery.PROJECTION,                       // The columns to return for each row
                mTagsSelectionClause,
                mTagsSelectionArgs,
                mTagsSortOrder);                        // The sort order for the returned rows
        if (mTagsCursor != null) {
            if(mTagsCursor.getCount()!=0) {
                mTagsCursor.moveToFirst();
                while (!mTagsCursor.isAfterLast()) {
                    Tag tag = new Tag();
                    tag.setAppId(mTagsCursor.getString(TagsQuery.APP_ID));
                    tag.setQuoteId(mTagsCursor.getString(TagsQuery.QUOTE_ID));
                    tag.setTag(mTagsCursor.getString(TagsQuery.TAG));
                    tags.add(tag);
                    mTagsCursor.moveToNext();
                }
            }

            mTagsCursor.close();
        }
        return tags;
    }

    /**
     * Sets the same sync state on each listed collection and returns how many AppConfigs rows
     * changed in total.
     */
    public int updateCollsSyncState(Context context, List<String> collsIds, SyncStates newState) {
        int totalUpdates = 0;

        // Defines an object to contain the updated values
        ContentValues mUpdateValues = new ContentValues();
        // The values are built once and reused for every update, since only the selection argument
        // differs between ids.
        mUpdateValues.put("sync_state", newState.toString());

        // One update per id instead of a single IN clause; each result is the number of rows that
        // id matched.
        for (Iterator<String> idIt = collsIds.iterator(); idIt.hasNext(); ) {

            // Defines selection criteria for the rows you want to update
            String mUpdSelectionClause = "application_id= ?";

            // The id is bound as an argument; an id with no matching row adds 0.
            String[] mUpdSelectionArgs = {idIt.next()};

            int oneUpdate = context.getContentResolver().update(
                    QuotesLibContract.AppConfigs.CONTENT_URI, mUpdateValues, mUpdSelectionClause,
                    mUpdSelectionArgs);

            // Example: ids a and b where a matches one row and b none give 1 + 0 = 1.
            totalUpdates = totalUpdates + oneUpdate;
        }
        // An empty id list skips the loop and returns 0 without touching the provider.
        return totalUpdates;
    }
}
