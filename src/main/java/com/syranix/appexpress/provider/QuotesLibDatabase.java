/*
 * Opens the app's single local SQLite database through one helper per process, created on the
 * first request. Before the first open, if no database file exists, a prebuilt copy with the same
 * name is copied from the app's assets, so the schema comes from that file and onCreate does
 * nothing. When the stored version is lower than DATABASE_VERSION, opening runs onUpgrade, which
 * applies in order every numbered step above that version, each in its own transaction. The
 * writable handle is cached in a static field and handed out by getDatabase. deleteDatabase
 * removes the file and drops the helper, so the next getInstance starts over.
 */
package com.syranix.appexpress.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syranix.quotes.shared.model.SyncStates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuotesLibDatabase extends SQLiteOpenHelper {

    private static final String TAG = "QuotesLibDatabase" ;
    /**
     * Raising this number makes the next open run onUpgrade on files stored at a lower version;
     * each new schema step needs an "oldVersion < N" block, where N is the new value.
     */
    private static final int DATABASE_VERSION = 14 ; // Se actualiza la version de la db
    /**
     * Both are shared across the process: instance is the single helper and sqliteDb is the
     * writable handle that initialize opens from it.
     */
    private static QuotesLibDatabase instance;
    private static SQLiteDatabase sqliteDb;

    /**
     * Used both as the database file name and as the name of the asset copied when that file is
     * absent.
     */
    private static String DATABASE_NAME = "AppExpress.sqlite.jet";

    /**
     * Kept so the instance forms of copyDataBase and checkDatabase can reach the assets and the
     * database path.
     */
    private Context context;

    interface Tables {
        String APP_CONFIG = "appconfig";
        String QUOTES = "quotes";
        String QUOTES_W_CONTRIBUTORS = "quotes_with_contributors_data";
        String QUOTES_W_TAG = "quotes_with_tag_data";
        String TAGS = "tags";
        String USERS = "users";
    }

    /**
     * Constructor de la version. Protegido para usar el patron Singleton
     */
    private QuotesLibDatabase(final Context context, String databaseName, SQLiteDatabase.CursorFactory curFactory, final int version) {
        // Private, so instances come only from initialize.
        super(context, databaseName, curFactory, version);
        this.context = context;
        Log.i(TAG,"Create or Open database : " + databaseName);
    }

    /**
     * Metodo para inicializar el modulo (Patron Singleton)
     */
    private static void initialize(final Context context, String databaseName) {
        // Only the first call does any work; once instance is set, later calls return at once,
        // whatever context or name they pass.
        if (instance == null) {
            // The asset is copied before the helper opens the file. If the copy fails, the error
            // is logged and reported and opening goes on, which creates an empty database that
            // onCreate adds nothing to.
            if (!checkDatabase(context, databaseName)) {
                try {
                    copyDataBase(context, databaseName);
                } catch (IOException ex) {
                    Log.e(TAG, "Database " + databaseName + " does not exists and there is no Original Version in Asset dir: " + ex.getMessage());
                    Crashlytics.log(Log.ERROR, TAG, "IOException()" +  " en tryCopy()");
                    Crashlytics.logException(ex);
                }
            }
            Log.i(TAG,"Try to create instance of database (" + databaseName + ")");
            instance = new QuotesLibDatabase(context, databaseName, null, QuotesLibDatabase.DATABASE_VERSION);
            // Opening here runs onCreate or onUpgrade immediately, so the schema steps finish
            // before getInstance returns and every caller shares this one handle.
            sqliteDb = instance.getWritableDatabase();
            Log.i(TAG, "instance of database (" + databaseName + ") created !");
        }
    }

    /**
     * Metodo para obtener una instancia del modulo (Para usar como Singleton)
     */
    public final static QuotesLibDatabase getInstance(final Context context) {
        // The helper keeps only the context passed on the first call.
        initialize(context, DATABASE_NAME);
        return instance;
    }

    /**
     * Metodo para efectivamente retornar la base de datos a cada Adaptador de DB.
     */
    public SQLiteDatabase getDatabase() {
        return sqliteDb;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A brand-new file gets onCreate only, so no tables exist here unless they came from the
        // copied asset.
        Log.i(TAG,"onCreate : nothing to do");
    }


    /**
     * Metodo que se encarga de mantener la estructura de las tablas.
     * Aqui se definen las tablas y vistas necesarias
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The steps are cumulative and run in ascending order: a file at version 12 runs the
        // blocks for 13 and 14, and one at version 1 runs all thirteen. If a statement throws,
        // that block's transaction ends without being marked successful and the exception
        // propagates out of onUpgrade.
        Log.i(TAG, "onUpgrade, oldVersion= " + oldVersion + ", newVersion= " + newVersion);

        if (oldVersion < 2) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE backgrounds (SET_NAME TEXT, PATH TEXT);");

                db.execSQL("ALTER TABLE appconfig ADD COLUMN hashtag TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN THEME TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN BACKGROUND_SET TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN BUNDLE_ID TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN FRIENDLY_URL_NAME TEXT;");
                db.execSQL("ALTER TABLE quotes ADD COLUMN type TEXT;");
                // "where 1" matches every row, so every appconfig row gets sync_state
                // 'to_download'.
                db.execSQL("UPDATE appconfig SET sync_state = 'to_download' where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 3) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE quotes ADD COLUMN thumburl TEXT;");
                db.execSQL("UPDATE appconfig SET sync_state = 'to_download' where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 4) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY  NOT NULL, application_id INTEGER, quote_id INTEGER, tag TEXT);");
                db.execSQL("UPDATE appconfig SET sync_state = 'to_download' where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 5) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE appconfig ADD COLUMN sync_tries INTEGER DEFAULT 0;");
                // The enum constant's string form is written into the SQL text rather than bound
                // as an argument.
                db.execSQL("UPDATE appconfig SET sync_state = '" + SyncStates.pending.toString() + "' where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 6) {
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY NOT NULL, id INTEGER, avatar TEXT, nick TEXT);");
                // With this index, inserting a second users row with the same id fails with a
                // constraint error.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS UsersIdUnique ON users (id);");
                db.execSQL("ALTER TABLE quotes ADD COLUMN contributor_id INTEGER;");
                db.execSQL("ALTER TABLE quotes ADD COLUMN canonical_post_url TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN owner_id INTEGER;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN icon_image_512 TEXT;");
                // -2 equals QuotesLibContract.UPDATED_NEVER and is written to every appconfig row.
                db.execSQL("UPDATE appconfig SET sync_updated = -2 where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 7) {
            db.beginTransaction();
            try {
                // The LEFT JOIN keeps quotes whose contributor_id has no users row, with
                // contributor_avatar and contributor_nick null.
                db.execSQL("CREATE VIEW quotes_with_contributors_data AS SELECT quotes.*, users.avatar as contributor_avatar, users.nick as contributor_nick FROM quotes LEFT JOIN users ON quotes.contributor_id = users.id;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 8) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE appconfig ADD COLUMN is_approved TEXT NOT NULL DEFAULT '0';");
                db.execSQL("UPDATE appconfig SET sync_updated = -2 where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 9) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE appconfig ADD COLUMN description TEXT;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN collaborators_count INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("ALTER TABLE appconfig ADD COLUMN subscriptors_count INTEGER NOT NULL DEFAULT 0;");
                db.execSQL("UPDATE appconfig SET sync_updated = -2 where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 10) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE appconfig ADD COLUMN sync_new_items INTEGER NOT NULL DEFAULT 0;");
                // Duplicate quote ids are removed first, keeping the row with the highest rowid
                // for each id, e.g. id 5 at rowids 3 and 8 keeps rowid 8; the unique index on the
                // next line cannot be created while duplicates remain.
                db.execSQL("DELETE FROM quotes WHERE rowid NOT IN ( SELECT MAX(rowid) FROM quotes GROUP BY id );");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS quotes_quoteId_unique ON quotes (id);");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 11) {
            db.beginTransaction();
            try {
                // Drops three tables, including backgrounds, which the version 2 step created.
                db.execSQL("DROP TABLE app_photosets;");
                db.execSQL("DROP TABLE backgrounds;");
                db.execSQL("DROP TABLE answers;");
                db.execSQL("ALTER TABLE quotes ADD COLUMN imagewidth INTEGER;");
                db.execSQL("ALTER TABLE quotes ADD COLUMN imageheight INTEGER;");
                db.execSQL("ALTER TABLE quotes ADD COLUMN imageanimated INTEGER;");
                db.execSQL("UPDATE appconfig SET sync_updated = -2 where 1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 12) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE appconfig ADD COLUMN suggestion_guide TEXT;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 13) {
            db.beginTransaction();
            try {

                db.execSQL("ALTER TABLE appconfig ADD COLUMN sync_last_read INTEGER NULL DEFAULT (0);");
                // Sets sync_last_read to the largest update_time among each application's quotes;
                // an application with no quotes gets NULL, since MAX over no rows is NULL.
                db.execSQL("UPDATE appconfig set sync_last_read = (SELECT MAX(update_time) from quotes where quotes.application_id = appconfig.application_id)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 14) {
            db.beginTransaction();
            try {
                // New rows get state -1 by default, and the UPDATE below also sets -1 on every
                // existing users row.
                db.execSQL("ALTER TABLE users ADD COLUMN state INTEGER NULL DEFAULT (-1);");
                db.execSQL("ALTER TABLE users ADD COLUMN source TEXT;");
                db.execSQL("UPDATE users set state = -1");
                // SQLite cannot alter a view, so the contributors view is dropped and recreated to
                // add contributor_state and contributor_source.
                db.execSQL("DROP VIEW quotes_with_contributors_data");
                db.execSQL("CREATE VIEW quotes_with_contributors_data AS SELECT quotes.*, users.avatar as contributor_avatar, users.nick as contributor_nick, users.state as contributor_state, users.source as contributor_source FROM quotes LEFT JOIN users ON quotes.contributor_id = users.id;");
                // Tags are joined before users: a quote with three tags gives three rows, one per
                // quote_tag, and a quote without tags gives one row with quote_tag null.
                db.execSQL("CREATE VIEW quotes_with_tag_data AS SELECT quotes.*, tags.tag as quote_tag, users.avatar as contributor_avatar, users.nick as contributor_nick, users.state as contributor_state, users.source as contributor_source  FROM quotes LEFT JOIN tags ON tags.quote_id = quotes.id LEFT JOIN users ON quotes.contributor_id = users.id;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }


    private void copyDataBase(String databaseName) throws IOException {
        // Instance form of the static copy, using the stored context.
        copyDataBase(this.context, databaseName);
    }


    /**
     * Copies the asset with the same name byte for byte to the app's database path, replacing any
     * file there; AssetManager.open throws IOException when the asset is missing, and initialize
     * catches it.
     */
    private static void copyDataBase(Context aContext, String databaseName) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(databaseName);
        // Path to the just created empty db
        File outFileName = aContext.getDatabasePath(databaseName);
        String databasePath = outFileName.getParent();
        //Create the directory if required.
        Log.i(TAG,"Check if create file : " + outFileName.toString() + ", databasePath: " + databasePath);

        // getParent is null only for a path with no parent; otherwise the database directory is
        // created if absent, because FileOutputStream does not create missing directories.
        if (databasePath != null) {
            File f = new File(databasePath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        //Open the empty db as the output stream
        Log.i(TAG,"Trying to copy local DB to : " + outFileName);
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop; each pass writes only the
        // bytes actually read, at most 1024.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.i(TAG,"DB (" + databaseName + ") copied!");
    }


    public boolean checkDatabase(String databaseName) {
        // Instance form, using the stored context.
        return checkDatabase(this.context, databaseName);
    }


    public static boolean checkDatabase(Context aContext, String databaseName) {
        File myPath = aContext.getDatabasePath(databaseName);
        // Only checks that the file exists; its contents and version are not examined here.
        return myPath.exists();
    }

    public static void deleteDatabase(Context context) {
        // Clears instance so the next getInstance copies the asset again and builds a new helper;
        // sqliteDb keeps the old handle until that happens.
        context.deleteDatabase(DATABASE_NAME);
        instance = null;
    }

}
