/*
 * Stores file, cloud-file, storage-usage and hash rows in one SQLite database and serves them
 * through a content provider, with a single UriMatcher routing each URI to a table name and, for
 * the numeric forms, an extra `_id` filter. The nested helper builds the schema on first open and
 * rebuilds most tables on a version change, using the same createTable and dropTable methods.
 * Before touching the database, insert, bulkInsert, update and delete wait until no other thread
 * holds its lock. insert, update and delete share one static timestamp that lets through at most
 * one change notification per two-second window. The media_scanner value is kept in a field rather
 * than in the database: insert sets it, query returns it as a one-row cursor and delete clears it.
 */
package com.valtalix.mz.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Serves the files, cloudfiles, memory and hash tables under the "com.valtalix.mz" authority. It
 * also serves a "media_scanner" entry that lives only in memory and never touches the database.
 */
public class MMMProvider extends ContentProvider {
    private static final String TAG = MMMProvider.class.getSimpleName();

    /**
     * File name passed to the open helper, so every instance of this provider in the process opens
     * the same database file.
     */
    private static final String DB_NAME = "mmm.db";
    private static final String DB_TABLE = "files";
    private static final String DB_MEMORY_TABLE = "memory";
    private static final String DB_CLOUD_TABLE = "cloud";
    private static final String DB_HASH_TABLE = "hash";

    /**
     * When the stored schema version is below this number, the helper runs onUpgrade. A fresh
     * database instead goes through onCreate, which builds the schema as if upgrading from version
     * 0.
     */
    private static final int DB_VERSION = 12;

    /**
     * Match codes returned by sURIMatcher. Odd and even values pair a whole-table URI with its
     * single-row `#` form, and every switch below dispatches on them.
     */
    private static final int FILES = 1;
    private static final int FILE_ID = 2;

    private static final int MEMORY_INFO = 5;
    private static final int MEMORY_INFO_ID = 6;

    private static final int CLOUDFILES = 3;
    private static final int CLOUDFILE_ID = 4;

    private static final int HASH_INFO = 7;
    private static final int HASH_INFO_ID = 8;

    private static final int FILE_SCANNER = 500;

    /**
     * MIME types returned by getType: the `dir` form is for whole-table URIs and the `item` form
     * for URIs ending in a row id.
     */
    private static final String FILES_TYPE = "vnd.android.cursor.item/com.valtalix.mmm.files";
    private static final String FILES_LIST_TYPE = "vnd.android.cursor.dir/com.valtalix.mmm.files";

    private static final String MEMORY_TYPE = "vnd.android.cursor.item/com.valtalix.mmm.memory";
    private static final String MEMORY_LIST_TYPE = "vnd.android.cursor.dir/com.valtalix.mmm.memory";

    private static final String HASH_TYPE = "vnd.android.cursor.item/com.valtalix.mmm.hash";
    private static final String HASH_LIST_TYPE = "vnd.android.cursor.dir/com.valtalix.mmm.hash";

    private static final String CLOUD_FILE_TYPE = "vnd.android.cursor.item/com.valtalix.mmm.cloudfiles";
    private static final String CLOUD_LIST_TYPE = "vnd.android.cursor.dir/com.valtalix.mmm.cloudfiles";

    /**
     * Maps each path to a match code. Any URI not added below matches as NO_MATCH, which is -1,
     * and query tests for that with `table < 0`.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI("com.valtalix.mz", "files", FILES);
        // The `#` wildcard only matches a numeric segment, so the id later read from
        // getPathSegments().get(1) is always digits when it is placed into SQL text.
        sURIMatcher.addURI("com.valtalix.mz", "files/#", FILE_ID);

        sURIMatcher.addURI("com.valtalix.mz", "cloudfiles", CLOUDFILES);
        sURIMatcher.addURI("com.valtalix.mz", "cloudfiles/#", CLOUDFILE_ID);

        sURIMatcher.addURI("com.valtalix.mz", "memory", MEMORY_INFO);
        sURIMatcher.addURI("com.valtalix.mz", "memory/#",
                MEMORY_INFO_ID);

        sURIMatcher.addURI("com.valtalix.mz", "hash", HASH_INFO);
        sURIMatcher.addURI("com.valtalix.mz", "hash/#",
                HASH_INFO_ID);
        // No `media_scanner/#` form is registered, and getType has no case for this code, so
        // getType throws for it.
        sURIMatcher.addURI("com.valtalix.mz", "media_scanner", FILE_SCANNER);
    }

    /**
     * Shared by every provider instance and by insert, update and delete. It holds the time of the
     * last change notification those three methods sent, and 0 means none has been sent yet.
     */
    public static long mUpdateTimer = 0;

    /**
     * Minimum gap in milliseconds between throttled notifications. For example, with notifications
     * at 1000, a change at 2500 is a gap of 1500, which is not above 2000, so no notification is
     * sent. A change at 3001 is a gap of 2001, so it notifies and resets the timer.
     */
    private static final int UPDATE_DURATION = 2000;

    /**
     * Volume set through the media_scanner URI. It exists only in memory for the life of this
     * provider object, and null means no scan is being reported.
     */
    private String mMediaScannerVolume;

    private SQLiteOpenHelper mOpenHelper = null;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the database; the file is opened or created on the
        // first getWritableDatabase or getReadableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());

        return mOpenHelper != null;
    }

    /**
     * Creates the files, cloud, memory and hash tables and both indexes only where they are
     * missing, so running it again over an existing schema is harmless apart from the
     * version-gated ALTER. oldV picks which column migrations run; newV is not read.
     */
    private void createTable(SQLiteDatabase db, int oldV, int newV) {
        try {
            // fullpath is UNIQUE here, so a second row with the same path fails. lock is NOT NULL,
            // so an insert that leaves it out also fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DB_TABLE
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "category INTEGER, "
                    + "fullpath TEXT NOT NULL UNIQUE, Title TEXT, MimeType TEXT, MMMFileType INTEGER, last_modif BIGINT, TotalBytes BIGINT, Description  TEXT, lock INTEGER NOT NULL );");

            // Uniqueness covers the pair (category, fullpath), so the same path may appear once
            // under each category.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DB_CLOUD_TABLE
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "category INTEGER NOT NULL , cloudId TEXT, fullpath TEXT NOT NULL, Title TEXT, MimeType TEXT, MMMFileType INTEGER, last_modif BIGINT, TotalBytes BIGINT, Description  TEXT, thumbnail TEXT, lock INTEGER, "
                    + "UNIQUE (category, fullpath) " + " );");

            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + DB_MEMORY_TABLE
                    + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "category INTEGER, Title TEXT, TotalBytes BIGINT, UsedBytes BIGINT, NumOfMusic INTEGER, NumOfVideo INTEGER, NumOfImage INTEGER, NumOfDocs INTEGER, NumOfApps INTEGER, NumOfOther INTEGER, MusicBytes BIGINT, VideoBytes BIGINT, ImageBytes BIGINT, DocsBytes BIGINT, AppsBytes BIGINT, OtherBytes BIGINT, Added INTEGER "
                    + " );");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_HASH_TABLE + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "category INTEGER, GroupID TEXT, Hash TEXT "
                    + " );");

            db.execSQL("CREATE INDEX IF NOT EXISTS fullpath_index on "
                    + DB_TABLE + " (fullpath);");

            db.execSQL("CREATE INDEX IF NOT EXISTS cloud_fullpath_index on "
                    + DB_CLOUD_TABLE + " (category, fullpath);");

            // The memory table survives onUpgrade, so this ALTER is the only way it gains
            // UpdatedTime. onCreate passes 0, which gives new databases the column, and upgrades
            // from 11 skip it. If the column already exists, the resulting SQLException is logged
            // and rethrown below.
            if (oldV <= 10) {
                String createUpdateTime = "ALTER TABLE " + DB_MEMORY_TABLE
                        + " ADD COLUMN " + "UpdatedTime"
                        + " BIGINT ";
                db.execSQL(createUpdateTime);
            }

        } catch (SQLException ex) {
            Log.e(TAG, "couldn't create table in downloads database");
            // Rethrowing lets the open helper abort the create or upgrade instead of marking the
            // database as at the new version with an incomplete schema.
            throw ex;
        }
    }

    /**
     * Drops the two indexes and the files, cloud and hash tables; the memory table is not dropped,
     * so its rows stay across upgrades.
     */
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP INDEX IF EXISTS cloud_fullpath_index");
            db.execSQL("DROP INDEX IF EXISTS fullpath_index");
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + DB_CLOUD_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DB_HASH_TABLE);
        } catch (SQLException ex) {
            Log.e(TAG, "couldn't drop table in downloads database");
            throw ex;
        }
    }

    @Override
    public String getType(Uri uri) {
        String type;

        // Only URIs registered in sURIMatcher other than media_scanner reach a case; all others
        // throw below.
        int match = sURIMatcher.match(uri);
        switch (match) {
            case FILES:
                type = FILES_LIST_TYPE;
                break;
            case FILE_ID:
                type = FILES_TYPE;
                break;
            case CLOUDFILES:
                type = CLOUD_LIST_TYPE;
                break;
            case CLOUDFILE_ID:
                type = CLOUD_FILE_TYPE;
                break;
            case MEMORY_INFO:
                type = MEMORY_LIST_TYPE;
                break;
            case MEMORY_INFO_ID:
                type = MEMORY_TYPE;
                break;
            case HASH_INFO:
                type = HASH_LIST_TYPE;
                break;
            case HASH_INFO_ID:
                type = HASH_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return type;
    }

    /**
     * Key column used wherever a row is addressed by the id segment of a `#` URI.
     */
    private String getIdColumnName() {
        return "_id";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Uri result = insertInternal(uri, values);

        // A null result (failed insert, or an id-form or unknown URI) sends no notification. A
        // successful one only notifies when the shared timer allows, so a burst of inserts may
        // produce a single notification.
        if (result != null) {
            long currentTime = System.currentTimeMillis();
            if (mUpdateTimer == 0
                    || currentTime - mUpdateTimer > UPDATE_DURATION) {
                mUpdateTimer = currentTime;
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return result;
    }

    /**
     * Does the insert without any notification, so bulkInsert can call it in a loop and notify
     * once at the end. The result is the new row's URI, the scanning URI for media_scanner, or
     * null on failure.
     */
    private Uri insertInternal(final Uri uri, final ContentValues initialValues) {
        long rowID = 0;
        Uri uriResult = null;
        ContentValues values;

        int match = sURIMatcher.match(uri);
        // The media_scanner path only records the given "scanning" value and never opens the
        // database.
        if (match == FILE_SCANNER) {
            mMediaScannerVolume = initialValues
                    .getAsString("scanning");

            uriResult = ProviderConstants.CONTENT_URI_SCANNING;
        } else {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Polls every 10 ms until no other thread holds the database lock. An interrupt is
            // printed and the wait simply continues.
            while (db.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (initialValues != null) {
                // Copies the caller's values, so the caller's object is not changed by this
                // method.
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }
            try {
                switch (match) {
                    case FILES: {
                        rowID = db.insert(DB_TABLE, null, values);
                        // SQLiteDatabase.insert returns -1 on failure, so the `> 0` test returns
                        // null rather than a URI ending in -1. Id-form URIs such as files/5 match
                        // no case here and also return null.
                        if (rowID > 0) {
                            uriResult = ContentUris.withAppendedId(uri, rowID);
                        }

                    }
                    break;
                    case CLOUDFILES: {
                        rowID = db.insert(DB_CLOUD_TABLE, null, values);
                        if (rowID > 0) {
                            uriResult = ContentUris.withAppendedId(uri, rowID);
                        }

                    }
                    break;
                    case MEMORY_INFO: {
                        rowID = db.insert(DB_MEMORY_TABLE, null, values);
                        if (rowID > 0) {
                            uriResult = ContentUris.withAppendedId(uri, rowID);
                        }
                    }
                    break;

                    case HASH_INFO: {
                        rowID = db.insert(DB_HASH_TABLE, null, values);
                        if (rowID > 0) {
                            uriResult = ContentUris.withAppendedId(uri, rowID);
                        }
                    }
                    break;

                }
            } catch (SQLiteConstraintException ex) {
                // Logged only at debug level, so the caller sees nothing but a null result.
                Log.d(TAG, "SQLiteConstraintException : " + ex.getMessage());
            }
        }

        return uriResult;
    }

    /**
     * Inserts each element through insertInternal inside one transaction and returns how many
     * produced a URI. It then always notifies, without checking the shared timer.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        int ret = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        while (db.isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // insertInternal gets its database from the same helper and runs inside this transaction,
        // so all the inserts are committed together at endTransaction.
        db.beginTransaction();
        try {
            for (int i = 0, len = values.length; i < len; i++) {
                // A null element ends the loop, so later elements are skipped. For example, [a,
                // null, c] inserts only a and returns at most 1.
                if (values[i] == null) {
                    break;
                }
                Uri uriResult = null;
                uriResult = insertInternal(uri, values[i]);

                if (uriResult != null) {
                    ret++;
                }
            }
            // Marks success even when some rows failed: failed inserts only lower the returned
            // count and do not roll back the rows that succeeded.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        int count = 0;
        int match = sURIMatcher.match(uri);

        String segment;

        // Clearing the scanning value reports 1 row deleted, or 0 if it was already clear. This
        // path sends no notification.
        if (match == FILE_SCANNER) {
            if (mMediaScannerVolume == null) {
                count = 0;
            } else {
                mMediaScannerVolume = null;
                count = 1;
            }

        } else {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            while (db.isDbLockedByOtherThreads()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            switch (match) {
                case CLOUDFILES: {
                    count = db.delete(DB_CLOUD_TABLE, where, whereArgs);
                }
                break;
                case CLOUDFILE_ID: {
                    segment = uri.getPathSegments().get(1);
                    // The caller's where clause is put in parentheses and ANDed with the id test.
                    // For example, files/7 with "lock=0" becomes "_id=7 AND (lock=0)", and an
                    // empty where leaves just "_id=7".
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.delete(DB_CLOUD_TABLE, getIdColumnName() + "="
                                    + segment + where, whereArgs
                    );
                }
                break;
                case FILES: {
                    // Passing a null where to SQLiteDatabase.delete removes every row of the
                    // table.
                    count = db.delete(DB_TABLE, where, whereArgs);
                }
                break;
                case FILE_ID: {

                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }

                    count = db.delete(DB_TABLE, getIdColumnName() + "="
                                    + segment + where, whereArgs
                    );
                }
                break;
                case MEMORY_INFO: {
                    count = db.delete(DB_MEMORY_TABLE, where, whereArgs);
                }
                break;
                case MEMORY_INFO_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.delete(DB_MEMORY_TABLE, getIdColumnName() + "="
                                    + segment + where, whereArgs
                    );
                }
                break;
                case HASH_INFO: {
                    count = db.delete(DB_HASH_TABLE, where, whereArgs);
                }
                break;
                case HASH_INFO_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.delete(DB_HASH_TABLE, getIdColumnName() + "="
                                    + segment + where, whereArgs
                    );
                }
                break;
            }

            // Reached for every non-media_scanner URI, including unmatched ones that deleted
            // nothing, so a notification can be sent even when count is 0.
            long currentTime = System.currentTimeMillis();
            if (mUpdateTimer == 0
                    || currentTime - mUpdateTimer > UPDATE_DURATION) {
                mUpdateTimer = currentTime;
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return count;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The `url` name is the caller's content URI. Its match code picks the table, and the
        // query parameters "limit" and "distinct" adjust the SQL.
        int table = sURIMatcher.match(url);

        // An unregistered URI returns null instead of throwing, unlike getType.
        if (table < 0) {
            Log.d(TAG, "query uri = " + url.toString());
            return null;
        } else if (table == FILE_SCANNER) {
            // Returns null when no scan value is set; otherwise it returns a one-column, one-row
            // cursor holding the value.
            if (mMediaScannerVolume == null) {
                cursor = null;
            } else {
                cursor = new MatrixCursor(
                        new String[]{
                                "scanning"
                        }
                );

                ((MatrixCursor) cursor).addRow(new String[]{
                        mMediaScannerVolume
                }
                );

            }
        } else {
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                String groupBy = null;
                String getLimit = null;
                // The "limit" parameter is passed to SQLiteQueryBuilder as is, for example "20" or
                // "10,20" for an offset form. When it is absent, no LIMIT is added.
                getLimit = url.getQueryParameter("limit");

                switch (table) {
                    case FILES:
                        qb.setTables(DB_TABLE);
                        // Any value of "distinct", even an empty one, turns on SELECT DISTINCT;
                        // only its absence leaves it off.
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        break;
                    case CLOUDFILES:
                        qb.setTables(DB_CLOUD_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        break;
                    case CLOUDFILE_ID:
                        qb.setTables(DB_CLOUD_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        // appendWhere is ANDed by the builder with the caller's selection, so an
                        // id-form query can still narrow by other columns.
                        qb.appendWhere(getIdColumnName() + " = " + url.getPathSegments().get(1));
                        break;
                    case FILE_ID:
                        qb.setTables(DB_TABLE);
                        if(url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        qb.appendWhere(getIdColumnName() + " = " + url.getPathSegments().get(1));
                        break;
                    case MEMORY_INFO:
                        qb.setTables(DB_MEMORY_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        break;
                    case MEMORY_INFO_ID:
                        qb.setTables(DB_MEMORY_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        qb.appendWhere(getIdColumnName() + " = " + url.getPathSegments().get(1));
                        break;
                    case HASH_INFO:
                        qb.setTables(DB_HASH_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        break;
                    case HASH_INFO_ID:
                        qb.setTables(DB_HASH_TABLE);
                        if (url.getQueryParameter("distinct") != null) {
                            qb.setDistinct(true);
                        }
                        qb.appendWhere(getIdColumnName() + " = " + url.getPathSegments().get(1));
                        break;
                }

                // An empty sort string is turned into null so the builder adds no ORDER BY clause.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = null;
                }

                cursor = qb.query(db, projectionIn, selection,
                        selectionArgs, groupBy, null, sortOrder, getLimit);
                if (cursor != null) {
                    // Registers the cursor on the query URI, so a notifyChange from insert, update
                    // or delete for that URI tells its observers. Throttled changes inside the
                    // two-second window do not.
                    cursor.setNotificationUri(getContext().getContentResolver(),
                            url);
                }
            } catch (SQLiteException e) {
                // A SQL error is logged and the method returns null, so callers must handle a null
                // cursor for bad selections or columns.
                Log.e(TAG, e.getMessage());
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = sURIMatcher.match(uri);
        String segment;

        // Opens the database and waits for other threads' locks even for URIs such as
        // media_scanner that match no case below and update nothing.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        while (db.isDbLockedByOtherThreads()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            // Each id-form case combines the id test with the caller's where in the same way as
            // delete. For example, hash/3 with "Hash=?" becomes "_id=3 AND (Hash=?)".
            switch (match) {
                case CLOUDFILES: {
                    count = db.update(DB_CLOUD_TABLE, values, where, whereArgs);
                }
                break;
                case CLOUDFILE_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db
                            .update(DB_CLOUD_TABLE, values, getIdColumnName()
                                    + "=" + segment + where, whereArgs);
                }
                break;
                case FILES: {
                    count = db.update(DB_TABLE, values, where, whereArgs);
                }
                break;
                case FILE_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.update(DB_TABLE, values, getIdColumnName() + "="
                            + segment + where, whereArgs);
                }
                break;
                case MEMORY_INFO: {
                    count = db.update(DB_MEMORY_TABLE, values, where, whereArgs);
                }
                break;
                case MEMORY_INFO_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.update(DB_MEMORY_TABLE, values, getIdColumnName()
                            + "=" + segment + where, whereArgs);
                }
                break;
                case HASH_INFO: {
                    count = db.update(DB_HASH_TABLE, values, where, whereArgs);
                }
                break;
                case HASH_INFO_ID: {
                    segment = uri.getPathSegments().get(1);
                    if (TextUtils.isEmpty(where)) {
                        where = "";
                    } else {
                        where = " AND (" + where + ")";
                    }
                    count = db.update(DB_HASH_TABLE, values, getIdColumnName()
                            + "=" + segment + where, whereArgs);
                }
                break;

            }
        } catch (SQLiteConstraintException ex) {
            // A constraint failure, such as changing fullpath to one already used, is logged, and
            // the method returns 0 rows.
            Log.d(TAG, "SQLiteConstraintException : " + ex.getMessage());
        }

        // Applies the same shared two-second throttle as insert and delete, whether or not any row
        // changed.
        long currentTime = System.currentTimeMillis();
        if (mUpdateTimer == 0 || currentTime - mUpdateTimer > UPDATE_DURATION) {
            mUpdateTimer = currentTime;
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Opens mmm.db at DB_VERSION and keeps the context so onUpgrade can reach the default shared
     * preferences.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passing 0 as the old version makes a new database take the same column migrations as
            // a very old one.
            createTable(db, 0, DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            Log.i(TAG, "Upgrading database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            // Rebuilds the schema from scratch for every older version. The files, cloud and hash
            // tables lose their rows, and the memory table keeps its rows.
            dropTable(db);
            createTable(db, oldV, newV);

            // Upgrades from any version below 12 also remove six preference entries, so values
            // kept outside the database are cleared along with the dropped tables.
            if (oldV < 12) {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor edit = prefs.edit();
                edit.remove("dropbox_prefs_folder_hash");
                edit.remove("gdocs_prefs_folder_hash");
                edit.remove("boxnet_prefs_file_count");
                edit.remove("picasa_prefs_folder_hash");
                edit.remove("sugarsync_prefs_first_of_added_files");
                edit.remove("sugarsync_prefs_deleted_count");
                // commit writes the preferences synchronously, so the entries are gone before
                // onUpgrade returns and the database opens.
                edit.commit();
            }

        }
    }
}
