/*
 * Caches file metadata in a local SQLite database, with one row per file keyed by its uri string
 * in the _data column, plus a separate table for shared files. Public methods turn a file or
 * folder into selections: an exact `=?` match for one file, a `uri/%` LIKE pattern for a whole
 * subtree, or a `%uri%` pattern for any path containing the uri. They then query, update or delete
 * through the inner helper. Queries hand open cursors to the caller, some wrapped in
 * SourceCountCursor or TimelineCursor. Creating a DatabaseHelper opens the database at once, which
 * builds the schema or migrates it. New row ids start above 10,000,000.
 */
package com.valtalix.mz.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.cache.database.ShareFilesMetadataTable;
import com.valtalix.mz.backend.interfaces.ITable;
import com.valtalix.mz.backend.model.ShareCacheItem;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class DatabaseHelper {

    private static final String TABLE_FILES_METADATA = "FILES_METADATA";
    private static final String MEMORYZONE_FOLDER = "MemoryZone";
    private static final String BACKUP_MAPPER_FILE_PATH = "MemoryZone/Backup/.sandisk_backup_mapper.txt";
    private static final String BACKUP_MAPPER_FILE_PATH_IN_OLD_SANDISK_MEMORYZONE = "MemoryZone/sandisk_backup_mapper.txt";

    /**
     * Created once in the constructor. Outer methods ask it for a database handle on each call,
     * while its own private helpers use the handle it opened on construction.
     */
    private DatabaseSQLiteHelper mDatabase;

    /**
     * Building the helper opens the database, so the first instance for a given DATABASE_VERSION
     * also runs onCreate or onUpgrade before any query.
     */
    public DatabaseHelper() {
        mDatabase = new DatabaseSQLiteHelper();
    }

    public CacheItem fetchCacheItem(Uri uri) {
        // Exact match on the full uri string, so a folder stored with a trailing slash is not
        // found through a uri without one.
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{uri.toString()};
        // A null projection returns every column, so cursorRowToContentValues hands getCacheItem
        // the complete row.
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA, null, selection, selectionArgs, null, null, null);

        CacheItem cacheItem = null;
        // When no row matches, or reading the row throws before it is converted, the result stays
        // null.
        if (cursor != null) {
            try {
                if (!cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        // Only the first matching row is used; the table singleton maps the column
                        // values back into a CacheItem.
                        cacheItem = FilesMetadataTable.getInstance().getCacheItem(values);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheItem;
    }


    /**
     * Order plays no part here because the rows go into a set. The name-ascending sort only
     * satisfies queryFavoriteFiles, and rows that map to the same uri collapse into one entry.
     */
    public Set<Uri> getFavoriteFilesSet() {
        Set<Uri> uris = new HashSet<>();
        Cursor cursor = queryFavoriteFiles(SortField.NAME, SortOrder.ASCENDING);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);

                    uris.add(FilesMetadataTable.getInstance().getUri(values));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return uris;
    }

    public SourceCountCursor queryFavoriteFiles(SortField sortField, SortOrder sortOrder) {
        // favoriteItem stores true, which SQLite keeps as 1, so the string argument "1" matches
        // favorites, while unfavoriteItem's false (0) does not.
        String selection = "FAVORITE=?";
        String[] selectionArgs = new String[]{"1"};
        String orderBy = com.valtalix.mz.cache.DatabaseUtils.getInstance().getDatabaseOrderBy(sortField, sortOrder, true);
        Cursor mCursor = mDatabase
                .getReadableDatabase()
                .query(TABLE_FILES_METADATA, null, selection, selectionArgs, null, null, orderBy);

        // Uses the cursor-only constructor, so no per-source counts are supplied, unlike
        // queryFiles.
        return new SourceCountCursor(mCursor);
    }

    public long insertCacheItem(CacheItem cacheItem) {
        // The conversion and the replace-on-conflict insert mean that an existing row with the
        // same key is overwritten, not duplicated. The result is the new row id, -1 when SQLite
        // reports a failure, or 0 when the insert throws.
        ContentValues values = FilesMetadataTable.getInstance().getContentValues(cacheItem);
        long result = mDatabase.insert(TABLE_FILES_METADATA, values);
        return result;
    }


    public SourceCountCursor queryFiles(IFileMetadata parent,
                                        SortField sortField,
                                        SortOrder sortOrder,
                                        boolean recursive,
                                        FileType fileType,
                                        boolean isTimeline,
                                        boolean isBackUp) {

        // The where clause and its arguments come from one call, so the main query and the
        // timeline section query in getCursorSections filter identically.
        Pair<String, String[]> pair = com.valtalix.mz.cache.DatabaseUtils.getInstance().getDatabaseSelectionArgs(parent, recursive, fileType, isBackUp);
        String orderBy = com.valtalix.mz.cache.DatabaseUtils.getInstance().getDatabaseOrderBy(sortField, sortOrder, true);
        Cursor mCursor = null;
        mCursor = mDatabase
                .getReadableDatabase()
                .query(TABLE_FILES_METADATA, null, pair.first, pair.second, null, null, orderBy);

        // Every row is counted for a single source, chosen by the parent's memory source. For
        // example, 12 matching rows under a FENNEDEX parent give 12 and 0; under any other source
        // they give 0 and 12.
        MemorySource parentMemorySource = DataManager.getInstance().getMemorySourceForFile(parent);
        int countDeviceFiles = 0;
        int countFenneDexFiles = 0;

        if (parentMemorySource == MemorySource.FENNEDEX) {
            // getCount forces the query to run here, so the full result is read before the cursor
            // is wrapped.
            countFenneDexFiles = mCursor.getCount();
        }

        countDeviceFiles = mCursor.getCount() - countFenneDexFiles;

        // Timeline views also need grouped section data, which costs a second query over the same
        // selection.
        if (isTimeline) {
            return new TimelineCursor(mCursor, 0, 0, countFenneDexFiles, countDeviceFiles, getCursorSections(pair, sortField));
        }
        return new SourceCountCursor(mCursor, 0, 0, countFenneDexFiles, countDeviceFiles);
    }

    /**
     * Runs a GROUP BY query with the same where clause and arguments as the main cursor, so the
     * section sizes built from it line up with that cursor's rows.
     */
    private HashMap<String, Pair<Object, Integer>> getCursorSections(Pair<String, String[]> pair, SortField sortField) {
        String groupByQueryKey = com.valtalix.mz.cache.DatabaseUtils.getInstance().getTimelineGroupByQueryKey(sortField);
        String[] projection = com.valtalix.mz.cache.DatabaseUtils.getInstance().getTimelineGroupByProjection(groupByQueryKey, sortField);
        Cursor cursor = mDatabase
                .getReadableDatabase()
                .query(TABLE_FILES_METADATA, projection, pair.first, pair.second, groupByQueryKey, null, null);
        // The open grouped cursor is handed to buildSections together with the sort field.
        return com.valtalix.mz.cache.DatabaseUtils.getInstance().buildSections(cursor, sortField, false);
    }

    /**
     * Returns the timestamps of the files stored for the given folder, keyed by uri.
     */
    public Map<Uri, Long> queryFilesTimestamp(IFileMetadata parent) {

        // Direct children only (non-recursive), with FileType.FOLDER and backups excluded, as
        // DatabaseUtils interprets these flags.
        Pair<String, String[]> pair = com.valtalix.mz.cache.DatabaseUtils.getInstance().getDatabaseSelectionArgs(parent, false, FileType.FOLDER, false);
        Cursor cursor = null;
        cursor = mDatabase
                .getReadableDatabase()
                .query(TABLE_FILES_METADATA, com.valtalix.mz.cache.DatabaseUtils.getInstance().getTimestampProjection(), pair.first, pair.second, null, null, null);

        Map<Uri, Long> filesTimestamps = new HashMap<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The timestamp projection must list the uri column first and the timestamp
                    // second, because the row is read by position.
                    Uri path = Uri.parse(cursor.getString(0));
                    long lastModified = cursor.getLong(1);
                    // If two rows give the same uri, the later row's timestamp wins. No rows gives
                    // an empty map.
                    filesTimestamps.put(path, lastModified);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return filesTimestamps;
    }

    /**
     * Deletes the children of a folder recursively from the database, keeping the folder itself
     * and every entry matching one of the excepted files.
     *
     * @return number of affected rows
     */
    public int deleteFileMetadataChildrenRecursively(IFileMetadata fileMetadata, List<IFileMetadata> exceptFiles) {

        boolean hasSlash = fileMetadata.getUri().toString().endsWith("/");
        String whereClause = MediaStore.Files.FileColumns.DATA + " LIKE ?" + " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(fileMetadata.getUri().toString() + (hasSlash ? "" : "/") + "%");
        whereArgs.add(fileMetadata.getUri().toString());

        if (!exceptFiles.isEmpty()) {
            for (int index = 0; index < exceptFiles.size(); index++) {
                whereClause += " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
                IFileMetadata element = exceptFiles.get(index);
                whereArgs.add("%" + element.getUri().toString() + "%");
            }
        }
        String[] stringArray = whereArgs.toArray(new String[whereArgs.size()]);

        // The inner delete returns 0 when the delete throws, so 0 can mean either nothing matched
        // or the statement failed.
        return mDatabase.delete(TABLE_FILES_METADATA,
                whereClause,
                stringArray);
    }


    /**
     * Persisting a list of items in the database.(Actually a list of rows in table)
     *
     * @param cacheItems
     * @return number of inserted rows
     */
    /**
     * Records a file sent to another phone in the share table.
     */
    public long insertShareCacheItem(ShareCacheItem cacheItem) {
        // Logs the key, then writes to the share table by its literal name with replace on
        // conflict. It returns the row id, -1 when SQLite reports a failure, or 0 when the insert
        // throws.
        Timber.d("Inserting cacheItem: %s", cacheItem.getKey());
        return mDatabase.insert(
                "FILES_SHARE_IT_METADATA", ShareFilesMetadataTable.getContentValues(cacheItem));
    }

    public long insertCacheItems(List<CacheItem> cacheItems) {
        List<ContentValues> acvs = new ArrayList<>();
        // Every item is converted before the database is touched, so a conversion failure leaves
        // the table unchanged.
        for (CacheItem ci : cacheItems) {
            acvs.add(FilesMetadataTable.getInstance().getContentValues(ci));
        }
        // The list overload wraps all inserts in one transaction. An empty list commits nothing
        // and returns 0.
        long result = mDatabase.insert(TABLE_FILES_METADATA, acvs);

        return result;
    }

    /**
     * Delete directory and all of it's children
     *
     * @param fileMetadata
     * @return number of affected rows
     */
    public int deleteFileMetadataRecursively(IFileMetadata fileMetadata) {
        //Deleting folder means delete all children recursively
        boolean hasSlash = fileMetadata.getUri().toString().endsWith("/");
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        // The first pattern is the uri itself and matches the folder row; the second is the uri
        // followed by "/%" and matches everything inside the folder.
        String[] selectionArgs = new String[]{fileMetadata.getUri().toString(), fileMetadata.getUri().toString() + (hasSlash ? "" : "/") + "%"};
        return mDatabase.delete(TABLE_FILES_METADATA, selection, selectionArgs);
    }

    /**
     * Delete list of files
     *
     * @param fileMetadataList
     * @return number of affected rows
     */
    public int deleteFileMetadataList(List<IFileMetadata> fileMetadataList) {
        // Each uri is joined with OR and used as a LIKE pattern with no added wildcard. An empty
        // list deletes nothing.
        String selection = "";
        List<String> selectionArgs = new ArrayList<>();
        // Two files give "_data LIKE ? OR _data LIKE ?" with their two uri strings as arguments.
        for (IFileMetadata fileMetadata : fileMetadataList) {
            if (!TextUtils.isEmpty(selection)) selection += " OR ";
            selection += MediaStore.Files.FileColumns.DATA + " LIKE ?";
            selectionArgs.add(fileMetadata.getUri().toString());
        }
        if (selectionArgs.isEmpty()) return 0;
        return mDatabase.delete(TABLE_FILES_METADATA, selection, selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    public int updateFileOpenTime(IFileMetadata fileMetadata) {
        // Sets date_opened to the current time in milliseconds for an existing row only. A file
        // with no cached row is not added, and the call returns 0.
        return mDatabase.updateFileOpenTime(fileMetadata);
    }

    public Cursor getRecentFiles(FileType fileType, int count) {
        // Reads rows whose date_opened was set by updateFileOpenTime, newest first, capped at
        // count.
        return mDatabase.getRecentFiles(fileType, count);
    }

    public Cursor getRecentFilesExcludingMedia(int count) {
        // Same ordering and limit as getRecentFiles, but image, audio and video types are left
        // out.
        return mDatabase.getRecentFilesExcludingMedia(count);
    }

    public Cursor getGeoPhotos(List<IFileMetadata> parentFolders, String keyword) {
        return mDatabase.getGeoPhotos(parentFolders, keyword);
    }

    public Cursor getPhotosAndVideos(IFileMetadata fileMetadata, FileType mediaFileTypes) {
        return mDatabase.getPhotosAndVideos(fileMetadata, mediaFileTypes);
    }

    public Cursor queryMemorySourceInformation(IFileMetadata fileMetadata) {
        // Rows whose path contains the uri anywhere, minus any path with a hidden segment ("/."),
        // grouped by FILETYPE so the projection can aggregate each type. The caller owns and must
        // close the returned cursor.
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?" + " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        List<String> whereArgs = new ArrayList<>();
        whereArgs.add("%" + fileMetadata.getUri().toString() + "%");
        whereArgs.add("%/.%");
        String[] stringArray = whereArgs.toArray(new String[whereArgs.size()]);
        return mDatabase
                .getReadableDatabase()
                .query(TABLE_FILES_METADATA, com.valtalix.mz.cache.DatabaseUtils.getInstance().getMemoryDetailInformationGroupByProjection(),
                        selection,
                        stringArray,
                        "FILETYPE",
                        null,
                        null);
    }

    public Cursor searchFiles(List<IFileMetadata> parentFolders, SortField field, SortOrder order, String searchMe) {
        return mDatabase.searchFiles(parentFolders, field, order, searchMe);
    }

    /**
     * Return null if not exist inside database.
     * @param path
     * @return
     */
    public IFileMetadata queryExistingFile(Uri path) {

        IFileMetadata compare = null;
        // Exact uri match; null comes back when no row matches.
        String mSelectionArgument = MediaStore.MediaColumns.DATA + "=?";
        String[] mSelectionArgs = new String[]{path.toString()};
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA,
                null,
                mSelectionArgument,
                mSelectionArgs,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // The row is read at the current position, so moveToFirst must have succeeded before
            // this call.
            compare = com.valtalix.mz.cache.DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
        return compare;
    }

    public void moveFileMetadataRecursively(IFileMetadata source, IFileMetadata destination) {
        String from = source.getUri().toString();
        String field = MediaStore.Files.FileColumns.DATA;
        // sqlEscapeString quotes the values so they can be placed straight into SQL text. The
        // recursive pattern appends "/%" without checking for a trailing slash.
        String escapedFrom = DatabaseUtils.sqlEscapeString(from);
        String escapedFromRecursive = DatabaseUtils.sqlEscapeString(from + "/" + "%");

        // Name, size and dates are rewritten only when the name changes. Each is replaced as text
        // inside the source file's own row: for example, a DISPLAY_NAME of "a.txt" becomes
        // "b.txt".
        if (!source.getName().equals(destination.getName())) {
            String selection = field + " LIKE " + escapedFrom;
            String orgName = source.getName();
            String destName = destination.getName();

            String orgSize = String.valueOf(source.getSize());
            String destSize = String.valueOf(destination.getSize());

            String orgDateAdded = String.valueOf(source.getCreatedDate());
            String destDateAdded = String.valueOf(destination.getCreatedDate());

            String orgDateModified = String.valueOf(source.getModifiedDate());
            String destDateModified = String.valueOf(destination.getModifiedDate());

            // These four updates select rows by the source path, so they must run before the path
            // rewrite below changes that path.
            mDatabase.replace(TABLE_FILES_METADATA, MediaStore.Files.FileColumns.DISPLAY_NAME, selection, orgName, destName);
            mDatabase.replace(TABLE_FILES_METADATA, MediaStore.Files.FileColumns.SIZE, selection, orgSize, destSize);
            mDatabase.replace(TABLE_FILES_METADATA, MediaStore.MediaColumns.DATE_ADDED, selection, orgDateAdded, destDateAdded);
            mDatabase.replace(TABLE_FILES_METADATA, MediaStore.MediaColumns.DATE_MODIFIED, selection, orgDateModified, destDateModified);
        }
        String selection = field + " LIKE " + escapedFrom + " OR " + field + " LIKE " + escapedFromRecursive;
        String destParent = destination.getUri().toString();
        mDatabase.replace(TABLE_FILES_METADATA, field, selection, from, destParent);
    }


    public Cursor queryBackupMapperFiles() {
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        // The leading % lets BACKUP_MAPPER_FILE_PATH match at the end of a path under any root.
        // The caller closes the returned cursor.
        String[] stringArray = new String[]{"%" + BACKUP_MAPPER_FILE_PATH};

        return mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA,
                null,
                selection,
                stringArray,
                null,
                null,
                null);
    }

    public Cursor queryBackupMapperFilesFromOldSMZ() {
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        // Same lookup as queryBackupMapperFiles, for the path kept in
        // BACKUP_MAPPER_FILE_PATH_IN_OLD_SANDISK_MEMORYZONE.
        String[] stringArray = new String[]{"%" + BACKUP_MAPPER_FILE_PATH_IN_OLD_SANDISK_MEMORYZONE};

        return mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA,
                null,
                selection,
                stringArray,
                null,
                null,
                null);
    }

    public void addLocationInfo(IFileMetadata fileMetadata, String cityAndCountry, double latitude, double longitude) {
        try {
            Uri fileUri = fileMetadata.getUri();
            // A row is inserted first when none exists, so the uri overload below updates a full
            // row built from the metadata.
            CacheItem cacheItem = fetchCacheItem(fileUri);

            if (cacheItem == null) {
                CacheItem item = new CacheItem(fileMetadata);
                insertCacheItem(item);
            }

            addLocationInfo(fileUri, cityAndCountry, latitude, longitude);
        } catch (Exception e) {
            // Any failure is logged and swallowed, so callers get no signal that the location was
            // not stored.
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Adds the item with the given {@code uri} to the Favorite list.
     */
    public CacheItem favoriteItem(Uri uri) {
        ContentValues contentValues = new ContentValues();
        // Only an existing row is changed. For an uncached uri nothing is written and
        // fetchCacheItem returns null.
        contentValues.put("FAVORITE", true);
        String where = "_data=?";
        String[] whereArgs = { uri.toString()};

        mDatabase.getWritableDatabase().update(TABLE_FILES_METADATA, contentValues, where, whereArgs);

        return fetchCacheItem(uri);
    }

    /**
     * Removes the item with the given {@code uri} from the Favorite list.
     */
    public CacheItem unfavoriteItem(Uri uri) {
        ContentValues contentValues = new ContentValues();
        // Stores false (0), which takes the row out of queryFavoriteFiles' "FAVORITE=1" match. As
        // with favoriteItem, an uncached uri is not added.
        contentValues.put("FAVORITE", false);
        String where = "_data=?";
        String[] whereArgs = { uri.toString()};

        mDatabase.getWritableDatabase().update(TABLE_FILES_METADATA, contentValues, where, whereArgs);

        return fetchCacheItem(uri);
    }

    /**
     * Counts the files (folders, hidden files and backups left out) cached under the given root.
     */
    public long queryFiles(IFileMetadata fileMetadata) {
        String selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND FILETYPE != ? ";
        // The first pattern matches the root uri anywhere in the path. The others drop hidden
        // paths ("/.") and any path containing MemoryZone.
        String[] selectionArgs = {"%" + fileMetadata.getUri().toString() + "%", "%/.%", "%MemoryZone%", Integer.toString(0)};
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA, null, selection, selectionArgs, null, null, null);
        // The whole result is materialised only to count it. A null cursor counts as 0.
        long count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) cursor.close();
        return count;
    }

    public CacheItem addLocationInfo(Uri uri, String cityAndCountry, double latitude, double longitude) {

        ContentValues values = new ContentValues();
        values.put("LOCATION_NAME", cityAndCountry);
        values.put("LOCATION_LATITUDE", latitude);
        values.put("LOCATION_LONGITUDE", longitude);
        // The GPS flag follows the name, not the coordinates. Passing an empty name with valid
        // latitude and longitude stores "0", so getGeoPhotos, which requires "1", will not list
        // the file.
        values.put("LOCATION_GPS_INFO", TextUtils.isEmpty(cityAndCountry) ? "0" : "1");
        String whereClause = MediaStore.Files.FileColumns.DATA + "=?";
        String[] whereArgs = new String[]{uri.toString()};

        int i = mDatabase
                .getWritableDatabase()
                .update(TABLE_FILES_METADATA, values, whereClause, whereArgs);

        // When no row was updated, the same location values are inserted as a new row.
        if (i <= 0) {
            mDatabase.getWritableDatabase().insert(TABLE_FILES_METADATA, null, values);
        }

        // Reads the row back so the caller sees what was stored, or null when no row has this uri.
        return fetchCacheItem(uri);
    }

    public CacheItem fetchRootCacheItem(Uri currentFileUri) {
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[]{currentFileUri.toString()};
        // Tries an exact match first, so a cached entry for the uri itself takes precedence over
        // the scheme root.
        Cursor cursor = mDatabase.getReadableDatabase().query(TABLE_FILES_METADATA, null, selection, selectionArgs, null, null, null);

        CacheItem cacheItem = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                cacheItem = FilesMetadataTable.getInstance().getCacheItem(values);
            }
            // The cursor is closed before any return, and a found item is returned straight away.
            cursor.close();
            if (cacheItem != null)
                return cacheItem;
        }
        // if we cannot find the item in cacheItem table, then fetch the root item
        // of the same uri scheme
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(currentFileUri.getScheme());
        uriBuilder.path("/");
        cacheItem = fetchCacheItem(uriBuilder.build());

        return cacheItem;
    }

    /**
     * Uses the application context from BaseApp, so the database outlives any single screen.
     */
    private class DatabaseSQLiteHelper extends SQLiteOpenHelper {

        /**
         * Any change to this number runs onUpgrade, which recreates the tables and moves the
         * stored rows over.
         */
        private static final int DATABASE_VERSION = 6;
        /**
         * File name inside the app's private database directory.
         */
        private static final String DATABASE_NAME = "mz_db_1.db";

        /**
         * Set by the constructor. If opening throws, the exception is logged and this field is
         * left unset. Once the database is open, getReadableDatabase returns this same writable
         * connection.
         */
        private SQLiteDatabase mDatabase;

        public DatabaseSQLiteHelper() {
            super(BaseApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
            try {
                mDatabase = getWritableDatabase();
            } catch (SQLiteException exception) {
                Timber.e(exception, exception.getMessage());
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON");
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Timber.i("Creating database");
            createTable(db, FilesMetadataTable.getInstance());
            createTable(db, ShareFilesMetadataTable.getInstance());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("Recreating table");
            // The stored rows (favorites, locations, shares) move over in the columns both
            // versions have; a table the old version lacked starts empty.
            for (ITable table : new ITable[]{FilesMetadataTable.getInstance(), ShareFilesMetadataTable.getInstance()}) {
                // Checks sqlite_master so that a table the old version never had is simply
                // created, not renamed.
                boolean existed = DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[]{table.getName()}) > 0;
                if (existed) {
                    db.execSQL("ALTER TABLE " + table.getName() + " RENAME TO OLD_" + table.getName());
                }
                createTable(db, table);
                if (existed) {
                    // LIMIT 0 reads no rows; the cursor is opened only to learn the old table's
                    // column names.
                    Cursor oldRows = db.rawQuery("SELECT * FROM OLD_" + table.getName() + " LIMIT 0", null);
                    List<String> kept = new ArrayList<>();
                    for (String column : table.getColumnsDeclaration()) {
                        // The first word of each declaration is the column name. A declaration
                        // such as "FAVORITE INTEGER" is kept only if the old table also has
                        // FAVORITE, so new columns take their defaults.
                        if (oldRows.getColumnIndex(column.split(" ")[0]) != -1) kept.add(column.split(" ")[0]);
                    }
                    oldRows.close();
                    String columns = TextUtils.join(", ", kept);
                    // Rows are copied with their old values, including ids, into a table that
                    // createTable has just built and seeded. Dropping OLD_ afterwards leaves only
                    // the new table.
                    db.execSQL("INSERT INTO " + table.getName() + " (" + columns + ") SELECT " + columns + " FROM OLD_" + table.getName());
                    db.execSQL("DROP TABLE OLD_" + table.getName());
                }
            }
        }

        private void createTable(SQLiteDatabase database, ITable table) {
            // Dropping first means that both onCreate and onUpgrade start from an empty table in
            // the current schema; onUpgrade moves the old rows in afterwards.
            database.execSQL("DROP TABLE IF EXISTS " + table.getName());

            // Declarations ["_id INTEGER", "NAME TEXT"] with keys ["_id"] give "CREATE TABLE IF
            // NOT EXISTS T(_id INTEGER, NAME TEXT, PRIMARY KEY (_id))".
            String sqlStatement = "CREATE TABLE IF NOT EXISTS " + table.getName() + "(";
            sqlStatement += TextUtils.join(", ", table.getColumnsDeclaration());
            if (table.getPrimaryKeysDeclaration() != null) {
                sqlStatement += ", PRIMARY KEY (" + TextUtils.join(", ", table.getPrimaryKeysDeclaration()) + ")";
            }
            sqlStatement += ")";

            Timber.i(sqlStatement);
            database.execSQL(sqlStatement);

            // Each table needs its own seeding because the row literals differ. Both start ids at
            // 10,000,000.
            if (table instanceof ShareFilesMetadataTable) {
                setInitialIdValueForShare(database, table, 10_000_000L);
            } else {
                setInitialIdValue(database, table, 10_000_000L);
            }
        }

        private void setInitialIdValueForShare(SQLiteDatabase database, ITable table, long idValue) {
            // The positional VALUES list must hold one value per share-table column in declaration
            // order (15 here), so adding or removing a column means editing this literal.
            database.execSQL("INSERT INTO " + table.getName() + " VALUES(1, 'DUMMY_URI', 0, 'DUMMY_NAME', 'DUMMY_SIZE', 0, 0, 'DUMMY_TYPE', 0, 'DUMMY_EXTERNAL_ID', 'DUMMY_URI',0,'DUMMY_SENDER_NAME','DUMMY_RECEIVER_NAME',0)");
            // The temporary row creates the sqlite_sequence entry that this UPDATE moves to
            // 10,000,000. SQLite keeps that entry only for an AUTOINCREMENT key, and the next
            // generated id is 10,000,001.
            database.execSQL("UPDATE SQLITE_SEQUENCE SET seq = " + idValue + " WHERE name = '" + table.getName() + "'");
            // Removes the temporary row, so the table starts empty but keeps the raised sequence.
            database.execSQL("DELETE FROM " + table.getName());
        }

        private void setInitialIdValue(SQLiteDatabase database, ITable table, long idValue) {
            // insert empty row to initialise autoincrement
            database.execSQL("INSERT INTO " + table.getName() + " VALUES(1, 'DUMMY_URI', 0, 'DUMMY_NAME', 'DUMMY_SIZE', 0, 0, 0, 'DUMMY_TYPE', 0, 'DUMMY_EXTERNAL_ID', 'DUMMY_URI',0,'DUMMY_LOCATION', 0, 0, 0)");
            database.execSQL("UPDATE SQLITE_SEQUENCE SET seq = " + idValue + " WHERE name = '" + table.getName() + "'");
            database.execSQL("DELETE FROM " + table.getName());
        }

        private void deleteTable(SQLiteDatabase database, ITable table) {
            String sqlStatement = "DELETE TABLE IF " + table.getName() + "(";
            database.execSQL(sqlStatement);
        }

        private long insert(String table, ContentValues values) {
            long count = 0;
            try {
                // Replace on conflict overwrites a row with the same key. A thrown SQLiteException
                // is logged and gives 0.
                count = mDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException exception) {
                Timber.e(exception, exception.getMessage());
            }
            return count;
        }

        private long insert(String table, List<ContentValues> values) {

            long count = 0;
            try {

                // One transaction makes the batch all-or-nothing and avoids a commit per row.
                mDatabase.beginTransaction();
                try {
                    for (ContentValues value : values) {
                        mDatabase.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        // Counts each value passed to the insert, whatever id SQLite returns for
                        // it.
                        count++;
                    }
                    mDatabase.setTransactionSuccessful();
                } catch (IllegalStateException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise every insert in the batch is rolled back.
                    mDatabase.endTransaction();
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // A failure outside the inner catch, such as beginTransaction throwing, reports 0
                // rows.
                count = 0;
            }

            return count;
        }


        private int updateFileOpenTime(IFileMetadata fileMetadata) {
            ContentValues values = new ContentValues();
            // Milliseconds since the epoch; any positive value marks the file as opened for the
            // recent-files queries.
            Long currentTimeInMiliseconds = (new Date()).getTime();
            values.put("date_opened", currentTimeInMiliseconds);

            String whereClause = MediaStore.Files.FileColumns.DATA + "=?";
            String[] whereArgs = new String[]{fileMetadata.getUri().toString()};

            return mDatabase.update(TABLE_FILES_METADATA, values, whereClause, whereArgs);
        }

        private Cursor getRecentFiles(FileType fileType, int count) {

            String selection = "date_opened" + ">0";

            if (fileType != FileType.ALL) {
                // FILETYPE holds the enum ordinal, so stored values depend on FileType's
                // declaration order. Reordering the enum changes which rows match.
                selection += " AND " + "FILETYPE" + " = '" + fileType.ordinal() + "'";
            }
            Cursor cursor = mDatabase
                    .query(TABLE_FILES_METADATA,
                            null,
                            selection,
                            null,
                            null,
                            null,
                            "date_opened" + " DESC",
                            Integer.toString(count));
            return cursor;
        }

        private Cursor getRecentFilesExcludingMedia(int count) {

            // Image, audio and video are excluded by ordinal, under the same ordering rule as
            // getRecentFiles.
            String selection = "date_opened" + ">0 AND "
                    + "FILETYPE" + " NOT IN ("
                    + FileType.IMAGE.ordinal() + ","
                    + FileType.AUDIO.ordinal() + ","
                    + FileType.VIDEO.ordinal() +")";

            Cursor cursor = mDatabase
                    .query(TABLE_FILES_METADATA,
                            null,
                            selection,
                            null,
                            null,
                            null,
                            "date_opened" + " DESC",
                            Integer.toString(count));
            return cursor;
        }

        private int delete(String table, String whereClause, String[] whereArgs) {
            int count = 0;
            try {
                // Any exception, not just SQLite ones, is swallowed, and the caller sees 0 rows
                // deleted.
                count = mDatabase.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                //nothing
            }
            return count;
        }

        private Cursor getGeoPhotos(List<IFileMetadata> parentFolders, String keyword) {
            String selection = "";

            List<String> selectionArgsArrayList = new ArrayList<>();


            // Each folder adds "(path under folder AND location name contains keyword)", and the
            // clauses are joined by OR. Two folders with keyword "Par" give four arguments here.
            for (IFileMetadata fileMetadata : parentFolders) {
                boolean hasSlash = fileMetadata.getUri().toString().endsWith("/");

                if (!TextUtils.isEmpty(selection)) selection += " OR ";
                selection += "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?";
                selection += " AND " + "LOCATION_NAME" + " LIKE ?" + ")";

                selectionArgsArrayList.add(fileMetadata.getUri().toString() + (hasSlash ? "" : "/") + "%");
                selectionArgsArrayList.add("%" + keyword + "%");
            }
            // The folder clauses are then ANDed with image type and GPS flag "1", adding two more
            // arguments, for six in the two-folder example.
            selection = "(" + selection + ") AND " + "(" + "FILETYPE" + " = ?" + " AND " + "LOCATION_GPS_INFO" + " = ?" + ")";
            selectionArgsArrayList.add((FileType.IMAGE.ordinal() + ""));
            selectionArgsArrayList.add("1");

            String[] selectionArgs = selectionArgsArrayList.toArray(new String[selectionArgsArrayList.size()]);

            Cursor cursor = mDatabase
                    .query(TABLE_FILES_METADATA,
                            null,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
                            null);
            return cursor;
        }

        private Cursor getPhotosAndVideos(IFileMetadata parentFolder,
                                          FileType mediaFileType) {

            boolean hasSlash = parentFolder.getUri().toString().endsWith("/");
            String selection = "FILETYPE" + " = ? AND "
                    + MediaStore.Files.FileColumns.DATA + " LIKE ? AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";

            List<String> selectionArgsArrayList = new ArrayList<>();

            selectionArgsArrayList.add(mediaFileType.ordinal() + "");
            // The trailing % takes in the whole subtree. The two NOT LIKE patterns drop any path
            // containing MEMORYZONE_FOLDER and any hidden segment.
            selectionArgsArrayList.add(parentFolder.getUri().toString() + (hasSlash ? "" : "/") + "%");
            selectionArgsArrayList.add("%" + MEMORYZONE_FOLDER + "%");
            selectionArgsArrayList.add("%/.%"); //Hidden folders

            if (parentFolder instanceof FileMetadata) {
                selection = selection + " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
                selectionArgsArrayList.add(parentFolder.getUri().toString() + (hasSlash ? "" : "/") + "%/%");
            }

            String[] selectionArgs = selectionArgsArrayList.toArray(new String[selectionArgsArrayList.size()]);

            Cursor cursor = mDatabase
                    .query(TABLE_FILES_METADATA,
                            null,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
                            null);
            return cursor;
        }

        private Cursor searchFiles(List<IFileMetadata> parentFolders, SortField field, SortOrder order, String searchMe) {
            String selection = "";

            List<String> selectionArgsArrayList = new ArrayList<>();

            // Each folder adds "(path under folder AND display name contains searchMe)", and the
            // clauses are joined by OR, as in getGeoPhotos.
            for (IFileMetadata fileMetadata : parentFolders) {
                boolean hasSlash = fileMetadata.getUri().toString().endsWith("/");
                if (!TextUtils.isEmpty(selection)) selection += " OR ";
                selection += "(" + MediaStore.Files.FileColumns.DATA + " LIKE ?";
                selection += " AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?" + ")";

                selectionArgsArrayList.add(fileMetadata.getUri().toString() + (hasSlash ? "" : "/") + "%");
                selectionArgsArrayList.add("%" + searchMe + "%");
            }
            // Hidden paths and paths containing MEMORYZONE_FOLDER are removed from all folders at
            // once.
            selection = "(" + selection + ") AND " + "(" + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?" + ")";
            selectionArgsArrayList.add("%/.%");
            selectionArgsArrayList.add("%" + MEMORYZONE_FOLDER + "%");

            String[] selectionArgs = selectionArgsArrayList.toArray(new String[selectionArgsArrayList.size()]);

            // Unlike the cached folder listings, this passes false as the last argument to
            // getDatabaseOrderBy.
            String orderBy = com.valtalix.mz.cache.DatabaseUtils.getInstance().getDatabaseOrderBy(field, order, false);
            Cursor cursor = mDatabase
                    .query(TABLE_FILES_METADATA,
                            null,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            orderBy
                    );
            return cursor;
        }

        public void replace(String table, String field, String selection, String from, String to) {
            // Only from and to are escaped. Table, field and selection go into the SQL as given,
            // so callers must pass an already quoted selection, as moveFileMetadataRecursively
            // does.
            String escapedFrom = DatabaseUtils.sqlEscapeString(from);
            String escapedTo = DatabaseUtils.sqlEscapeString(to);
            String sqlStatement = "UPDATE " + table + " SET " + field + " = replace(" + field + ", " + escapedFrom + ", " + escapedTo + ") WHERE " + selection;
            mDatabase.execSQL(sqlStatement);
        }
    }

}
