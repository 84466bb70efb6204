/*
 * Keeps per-file metadata in a local SQLite table, keyed by the file's URI string in the _data
 * column, and answers queries for favorites, recently opened files, name and location searches,
 * type summaries and paged folder listings. The outer class builds WHERE clauses, LIKE patterns
 * and argument arrays, then hands them to the inner SQLiteOpenHelper, which creates and upgrades
 * the schema and runs most reads and writes. Rows are converted to and from RecentEntry through
 * FilesMetadataTable, while sort orders, projections and group counts come from MediaQueryBuilder.
 * Folder scope is a prefix match: a folder's URI plus "/" and "%" selects everything below it.
 * Every method that returns a Cursor leaves it open, and the caller must close it.
 */
package app.files.metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.valtalix.mz.BaseApp;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;

import app.database.cursor.FileCursor;
import app.database.cursor.FileCursorWithMetadata;

import album.FileItem;
import files.MetadataTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import album.AlbumItem;
import album.RecentEntry;

import timber.log.Timber;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

public class FileMetadataStore {

    /**
     * One helper per store instance; each read and write in this class goes through it.
     */
    private MetadataDbHelper dbHelper;

    public FileMetadataStore() {
        this.dbHelper = new MetadataDbHelper();
    }

    /**
     * Matches _data exactly against the URI string, copies the first row into ContentValues and
     * converts it to a RecentEntry. Returns null when no row matches or when the query throws,
     * since the exception is only printed.
     */
    public RecentEntry getByUri(Uri uri) {
        RecentEntry data = null;
        String where = "_data=?";
        String[] whereArgs = new String[]{uri.toString()};

        Cursor cursor = dbHelper.getReadableDatabase().query("FILES_METADATA", null, where, whereArgs, null, null, null);
        try {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    data = FilesMetadataTable.getInstance().toFileRecord(contentValues);
                }
                cursor.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return data;
    }

    /**
     * Reads only rows with FAVORITE set to 1, because the cursor comes from queryFavorites. The
     * name sort requested there is lost in the HashSet. Returns an empty set when there are no
     * favorites.
     */
    public Set<Uri> getAllUris() {
        Set<Uri> data = new HashSet<>();
        Cursor cursor = queryFavorites(SortField.NAME, SortOrder.ASCENDING);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                    data.add(FilesMetadataTable.getInstance().getUriFromValues(contentValues));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Conflict-replace means a row that collides on a key is deleted and written anew rather than
     * merged. Returns the new row id, or 0 when the helper catches an SQLiteException.
     */
    public long insert2(RecentEntry recentEntry) {
        return dbHelper.insertOrReplace("FILES_METADATA", FilesMetadataTable.getInstance().toContentValues(recentEntry));
    }

    /**
     * Converts every entry before touching the database, then writes all rows in one transaction
     * through insertAllRows. An empty list returns 0.
     */
    public long insertAll(List<RecentEntry> recentEntries) {
        List<ContentValues> contentValues = new ArrayList<>();
        for (RecentEntry recentEntry : recentEntries) {
            contentValues.add(FilesMetadataTable.getInstance().toContentValues(recentEntry));
        }
        return dbHelper.insertAllRows("FILES_METADATA", contentValues);
    }

    /**
     * Wraps the item in a new RecentEntry, so any stored values for the same key are replaced, not
     * merged.
     */
    public long addEntry(FileItem item) {
        return insert2(new RecentEntry(item));
    }

    /** Drops the stored rows of the item and of everything under it. */
    public int invalidate(FileItem item) {
        String uri = item.getUri().toString();
        // Returns the deleted row count, or 0 if the delete throws. The first argument matches the
        // item exactly and the second matches only what lies below it.
        return dbHelper.executeDelete("FILES_METADATA", "_data = ? OR _data LIKE ?",
                new String[]{uri, uri + (uri.endsWith("/") ? "" : "/") + "%"});
    }

    /**
     * Stamps date_opened with the current time for the row whose _data equals the URI, so the
     * recent-file queries (date_opened>0) pick it up. Returns the updated row count, which is 0
     * when the file has no row, because no row is created here.
     */
    public int markOpened(FileItem item) {
        return dbHelper.touchOpened(item);
    }

    /**
     * Rewrites stored rows in place with SQL replace() instead of reinserting them. If the name
     * changed, five columns of the item's own row have the old value's text swapped for the new
     * one. Then _data is rewritten on the item and on every row under it, so renaming folder "a"
     * to "z" turns "a/b.jpg" into "z/b.jpg".
     */
    public void renameFile(FileItem from, FileItem to) {

        // These strings are concatenated into WHERE text rather than bound, so sqlEscapeString
        // wraps them in quotes and doubles any single quote.
        String fromMetaIdentifier = DatabaseUtils.sqlEscapeString(from.getUri().toString());
        String fromMetaIdentifierAll = DatabaseUtils.sqlEscapeString(from.getUri().toString() + "/%");

        // A move that keeps the name skips straight to the _data rewrite below.
        if (!from.getName().equals(to.getName())) {
            // replace() works on the column's text, so only values that contain the old string
            // change.
            dbHelper.replaceInColumn("FILES_METADATA",
                    "_display_name", "_data LIKE " + fromMetaIdentifier,
                    from.getName(), to.getName());
            dbHelper.replaceInColumn("FILES_METADATA",
                    "_size", "_data LIKE " + fromMetaIdentifier,
                    String.valueOf(from.getSize()), String.valueOf(to.getSize()));
            dbHelper.replaceInColumn("FILES_METADATA",
                    "date_added", "_data LIKE " + fromMetaIdentifier,
                    String.valueOf(from.getDateModified()), String.valueOf(to.getDateModified()));
            dbHelper.replaceInColumn("FILES_METADATA",
                    "date_modified", "_data LIKE " + fromMetaIdentifier,
                    String.valueOf(from.getDateAdded()), String.valueOf(to.getDateAdded()));
            dbHelper.replaceInColumn("FILES_METADATA",
                    "EXTERNAL_ID", "_data LIKE " + fromMetaIdentifier,
                    String.valueOf(from.getDocumentId()), String.valueOf(to.getDocumentId()));
        }

        // The first LIKE has no wildcard and acts as an exact match, which SQLite makes
        // case-insensitive for ASCII. The second catches every descendant.
        String metaIndentifiers = "_data LIKE " + fromMetaIdentifier + " OR " + "_data LIKE " + fromMetaIdentifierAll;
        dbHelper.replaceInColumn("FILES_METADATA",
                "_data", metaIndentifiers,
                from.getUri().toString(), to.getUri().toString());

    }

    /**
     * Ensures a row exists before writing location data. If getByUri finds nothing, it inserts a
     * fresh RecentEntry built from the item. Any exception is logged and swallowed, so the caller
     * gets no signal of failure.
     */
    public void saveLocation(FileItem item, String locationName, double latitude, double longitude) {
        try {
            Uri uri = item.getUri();
            RecentEntry recentEntry = getByUri(uri);
            if(recentEntry == null) {
                recentEntry = new RecentEntry(item);
                insert2(recentEntry);
            }
            updateLocation(uri, locationName, latitude, longitude);
        }catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Writes the location name, both coordinates and a LOCATION_GPS_INFO flag, then re-reads the
     * row with getByUri and returns it. selectByName only finds rows whose flag is "1".
     */
    public RecentEntry updateLocation(Uri uri, String location, double latitude, double longitude) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("LOCATION_NAME", location);
        contentValues.put("LOCATION_LATITUDE", latitude);
        contentValues.put("LOCATION_LONGITUDE", longitude);
        // TextUtils.isEmpty is true for both null and "", so either gives "0"; any other name, for
        // example "Park", gives "1".
        contentValues.put("LOCATION_GPS_INFO", TextUtils.isEmpty(location) ? "0" : "1");
        String where2 = "_data=?";
        String[] args = new String[]{uri.toString()};
        int uc = dbHelper.getWritableDatabase().update("FILES_METADATA", contentValues, where2, args);
        if (uc <= 0) {
            dbHelper.getWritableDatabase().insert("FILES_METADATA", null, contentValues);
        }
        RecentEntry recentEntry = getByUri(uri);
        return recentEntry;
    }

    /**
     * Matches the query against LOCATION_NAME, not the file name, and only among images that carry
     * a location; see selectByName.
     */
    public android.database.Cursor searchByName(List<FileItem> fileItemList, String query) {
        return dbHelper.selectByName(fileItemList, query);
    }

    public android.database.Cursor queryByType(FileItem fromFile, FileCategory category) {
        return dbHelper.selectByType(fromFile, category);
    }

    /**
     * Recently opened files other than images, audio and video, newest first, capped at limit
     * rows.
     */
    public android.database.Cursor queryRecentFiles(int limit) {
        return dbHelper.selectOpenedOthers(limit);
    }

    public android.database.Cursor queryRecentByType(FileCategory category, int limit) {
        return dbHelper.selectOpenedByType(category, limit);
    }

    /**
     * Same result as queryRecentByType.
     */
    public android.database.Cursor getRecentFiles(FileCategory category, int limit) {
        return queryRecentByType(category, limit);
    }

    /**
     * Groups the matching rows by FILETYPE, giving one summary row per type. The pattern "%uri%"
     * matches the URI anywhere in _data, not only as a prefix. "%/.%" drops any path with a
     * segment that starts with a dot, so "a/.cache/x" is excluded.
     */
    public Cursor queryFileTypes(FileItem fromFile) {
        String likePathPattern = "%" + fromFile.getUri().toString() + "%";
        String notLikePathPattern = "%/.%";
        List<String> arguments = new ArrayList<>();
        arguments.add(likePathPattern);
        arguments.add(notLikePathPattern);
        String[] argsArray = arguments.toArray(new String[arguments.size()]);
        return dbHelper.getReadableDatabase().query("FILES_METADATA",
                MediaQueryBuilder.getInstance().summaryProjection(), "_data LIKE ? AND _data NOT LIKE ?", argsArray,
                "FILETYPE", null, null);
    }

    public android.database.Cursor searchFiles(List<FileItem> fileItemList, SortField sortField, SortOrder sortOrder,
                                               String query) {
        return dbHelper.selectInFolder(fileItemList, sortField, sortOrder, query);
    }

    /**
     * The pattern has a leading % only, so it matches rows whose _data ends with this fixed path,
     * on any root. The result may be empty.
     */
    public Cursor getBackupMapperCursor() {
        String where = "_data LIKE ?";
        String[] whereParams = new String[]{"%" + "MemoryZone/Backup/.acme_backup_mapper.txt"};
        return dbHelper.getReadableDatabase().query("FILES_METADATA", null, where, whereParams, null, null, null);
    }

    /**
     * Same lookup as getBackupMapperCursor, for the path without the Backup segment.
     */
    public Cursor getMapperCursor() {
        String where = "_data LIKE ?";
        String[] whereParams = new String[]{"%" + "MemoryZone/acme_backup_mapper.txt"};
        return dbHelper.getReadableDatabase().query("FILES_METADATA", null, where, whereParams, null, null, null);
    }

    /**
     * Deletes rows strictly below the item but keeps the item's own row and any row whose _data
     * contains an excepted URI anywhere. Example: item "a" with exception "a/keep" gives the
     * arguments "a/%", "a" and "%a/keep%". Then "a/other" is deleted, while "a/keep/x" and also
     * "a/keep2" survive, because the exception is a substring match.
     */
    public int deleteUnderExcept(FileItem item, List<FileItem> excep) {
        List<String> arguments = new ArrayList<>();
        boolean hasTrailingSlash = item.getUri().toString().endsWith("/");
        arguments.add(item.getUri().toString() + (hasTrailingSlash ? "" : "/") + "%");
        arguments.add(item.getUri().toString());
        String where = "_data LIKE ? AND _data NOT LIKE ?";
        if (!excep.isEmpty()) {
            for (int index = 0; index < excep.size(); index++) {
                where = where + " AND _data NOT LIKE ?";
                arguments.add("%" + excep.get(index).getUri().toString() + "%");
            }
        }
        String[] whereParams = arguments.toArray(new String[arguments.size()]);
        return dbHelper.executeDelete("FILES_METADATA", where, whereParams);
    }

    public int deleteUnder(FileItem item) {
        // The item itself, then with a separator added only entries strictly below it, so a
        // sibling that shares the prefix is kept. For example, "a/b/%" does not match "a/bc".
        String path = item.getUri().toString();
        String likePathPattern = path + (path.endsWith("/") ? "" : "/") + "%";
        String where = "_data = ? OR _data LIKE ?";
        String[] whereParams = new String[]{path, likePathPattern};
        return dbHelper.executeDelete("FILES_METADATA", where, whereParams);
    }

    /**
     * Each file adds one exact, escaped _data match joined with OR, so descendants of a folder are
     * not removed. Two files give "_data LIKE 'x' OR _data LIKE 'y'". Returns the count, or 0 if
     * the delete throws.
     */
    public int deleteFiles(List<FileItem> files) {
        // An empty list deletes nothing: SQLiteDatabase.delete with an empty where would remove
        // every row in the table.
        if (files.isEmpty()) {
            return 0;
        }
        String where = "";
        for (FileItem file : files) {
            if (!TextUtils.isEmpty(where)) {
                where = where + " OR ";
            }
            where = where + "_data LIKE " + DatabaseUtils.sqlEscapeString(file.getUri().toString());
        }
        return dbHelper.executeDelete("FILES_METADATA", where, null);
    }

    /**
     * Selects rows where FAVORITE equals "1", orders them with buildOrderBy and wraps the open
     * cursor in a FileCursor.
     */
    public FileCursor queryFavorites(SortField sortField, SortOrder sortOrder) {
        String[] arguments = new String[]{"1"};
        String sortStatement = MediaQueryBuilder.getInstance().buildOrderBy(sortField, sortOrder, true);
        Cursor baseCursor = dbHelper.getReadableDatabase().query("FILES_METADATA", null,
                "FAVORITE=?", arguments, null, null, sortStatement);
        return new FileCursor(baseCursor);
    }

    /**
     * Runs one query with the selection from buildSelection and splits its total count into before
     * and after counts passed to the cursor. When decorateMeta is set, a second grouped query adds
     * per-group counts for the same rows.
     */
    public FileCursor queryPage(FileItem file, SortField sortField, SortOrder sortOrder, boolean recursive,
                                FileCategory category, List<String> typeFilter, boolean includeTypes,
                                boolean decorateMeta, boolean excludeAppFolders) {
        Pair<String, String[]> actual = MediaQueryBuilder.getInstance().buildSelection(file, recursive, category,
                typeFilter, includeTypes, excludeAppFolders);
        String sortStatement = MediaQueryBuilder.getInstance().buildOrderBy(sortField, sortOrder, true);

        int beforeNumCount = 0, afterNumCount;
        Cursor baseCursor = dbHelper.getReadableDatabase().query("FILES_METADATA", null,
                actual.first, actual.second, null, null, sortStatement);

        // On a dual drive all rows count as "before", otherwise all count as "after"
        StorageLocation fileStorageType = StorageManager2.getInstance().resolveStorageType(file);
        if (fileStorageType == StorageLocation.FENNEDEX) {
            beforeNumCount = baseCursor.getCount();
        }
        // With 12 rows, FENNEDEX gives before 12 and after 0; any other location gives 0 and 12.
        afterNumCount = baseCursor.getCount() - beforeNumCount;
        if (decorateMeta) {
            return new FileCursorWithMetadata(baseCursor, 0, 0, beforeNumCount, afterNumCount,
                    queryMetadataMap(actual, sortField));
        }
        return new FileCursor(baseCursor, 0, 0, beforeNumCount, afterNumCount);
    }

    /**
     * Reuses the page's selection and arguments so the group counts cover exactly the rows of the
     * page. The GROUP BY expression and projection are derived from the sort field.
     */
    private HashMap<String, Pair<Object, Integer>> queryMetadataMap(Pair<String, String[]> actual, SortField sortField) {
        String groupStatement = MediaQueryBuilder.getInstance().groupExpression(sortField);
        String[] groupBase = MediaQueryBuilder.getInstance().groupProjection(groupStatement, sortField, true);
        Cursor groupCursor = dbHelper.getReadableDatabase().query("FILES_METADATA", groupBase,
                actual.first, actual.second, groupStatement, null, null);
        return MediaQueryBuilder.getInstance().groupCounts(groupCursor, sortField, false, true);
    }

    /**
     * Exact _data match; the first row is read into a FileItem by readItem, and null is returned
     * when nothing matches.
     */
    public FileItem getFileItem(Uri uri) {
        String where = "_data=?";
        String[] whereArgs = {uri.toString()};
        Cursor cursor = dbHelper.getReadableDatabase().query("FILES_METADATA", null,
                where, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                return MediaQueryBuilder.getInstance().readItem(cursor);
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Inner helper that opens the database file through the application context. A version number
     * above the file's stored version makes SQLiteOpenHelper call onUpgrade.
     */
    private class MetadataDbHelper extends SQLiteOpenHelper {

        /**
         * Cached writable handle used by the helper methods. It stays null if opening fails in the
         * constructor.
         */
        private SQLiteDatabase database;

        public MetadataDbHelper() {
            super(BaseApp.getAppContext(), "mz_db_1.db", null, 5);
            try {
                // Opening here runs onCreate or onUpgrade right away, so schema work happens when
                // the store is constructed.
                database = getWritableDatabase();
            } catch (SQLiteException exception) {
                Timber.e(exception, exception.getMessage());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Timber.i("Creating database");
            createTable(db, FilesMetadataTable.getInstance());
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Timber.i("Recreating table");
            MetadataTable table = FilesMetadataTable.getInstance();
            db.execSQL("ALTER TABLE " + table.getName() + " RENAME TO OLD_" + table.getName());
            createTable(db, table);
            // The stored rows (favorites, open times, locations) move over in the columns both versions have.
            Cursor oldRows = db.rawQuery("SELECT * FROM OLD_" + table.getName() + " LIMIT 0", null);
            List<String> kept = new ArrayList<>();
            for (String column : table.getColumns()) {
                // Column definitions carry their type and constraints, so split(" ")[0] keeps just
                // the name; for example, "FAVORITE INTEGER" gives "FAVORITE".
                if (oldRows.getColumnIndex(column.split(" ")[0]) != -1) kept.add(column.split(" ")[0]);
            }
            oldRows.close();
            String columns = TextUtils.join(", ", kept);
            db.execSQL("INSERT INTO " + table.getName() + " (" + columns + ") SELECT " + columns + " FROM OLD_" + table.getName());
            db.execSQL("DROP TABLE OLD_" + table.getName());
        }

        /**
         * Drops the table before creating it, so it starts empty in the current schema; an upgrade
         * moves the old rows in afterwards.
         */
        private void createTable(SQLiteDatabase database, MetadataTable metadataTable) {
            database.execSQL("DROP TABLE IF EXISTS " + metadataTable.getName());
            String createTableStatement = "CREATE TABLE IF NOT EXISTS " + metadataTable.getName() + "(";
            createTableStatement += TextUtils.join(", ", metadataTable.getColumns());
            if (metadataTable.getPrimaryKeys() != null) {
                createTableStatement += ", PRIMARY KEY (" + TextUtils.join(", ", metadataTable.getPrimaryKeys()) + ")";
            }
            createTableStatement += ")";
            Timber.i(createTableStatement);
            database.execSQL(createTableStatement);
            // With the sequence set to this value, the first AUTOINCREMENT row after creation gets
            // id 10000001.
            long initSequenceValue = 10000000L;
            resetSequence(database, metadataTable, initSequenceValue);
        }

        // Inserts and removes a placeholder row so the table's autoincrement sequence starts at the given id
        private void resetSequence(SQLiteDatabase database, MetadataTable metaTable, long id) {
            // No column list is given, so the VALUES must match the count and order of getColumns;
            // a schema change has to update this row as well.
            database.execSQL("INSERT INTO " + metaTable.getName() +
                    " VALUES(1, 'DUMMY_URI', 0, 'DUMMY_NAME', 'DUMMY_SIZE', 0, 0, 0, 'DUMMY_TYPE', 0, 'DUMMY_EXTERNAL_ID', 'DUMMY_URI',0,'DUMMY_LOCATION', 0, 0, 0)");
            // SQLITE_SEQUENCE only holds an entry for the table after a row has been inserted,
            // which is why the insert comes first.
            database.execSQL("UPDATE SQLITE_SEQUENCE SET seq = " + id + " WHERE name = '" + metaTable.getName() + "'");
            // Deleting the rows leaves the sequence entry as set, so the next id continues from
            // it.
            database.execSQL("DELETE FROM " + metaTable.getName());
        }

        /**
         * Passes through the row id or -1 that SQLite reports, and turns a thrown SQLiteException
         * into 0.
         */
        private long insertOrReplace(String table, ContentValues values) {
            long id = 0;
            try {
                id = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException exception) {
                id = 0;
                Timber.e(exception, exception.getMessage());
            }
            return id;
        }

        /**
         * All rows go into one transaction. An IllegalStateException inside the loop skips
         * setTransactionSuccessful, so endTransaction rolls back the whole batch. Any other
         * exception returns 0.
         */
        private long insertAllRows(String table, List<ContentValues> rows) {
            long insertCount = 0;
            try {
                database.beginTransaction();
                try {
                    for (ContentValues row : rows) {
                        database.insertWithOnConflict(table, null, row,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        insertCount++;
                    }
                    database.setTransactionSuccessful();
                } catch (IllegalStateException iest) {
                    Timber.e(iest, iest.getMessage());
                    iest.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                return 0;
            }
            return insertCount;
        }

        /**
         * Returns the deleted row count. Any exception, including SQL errors in a built where
         * clause, yields 0.
         */
        private int executeDelete(String tableName, String where, String[] whereParams) {
            int rowsAffected = 0;
            try {
                rowsAffected = database.delete(tableName, where, whereParams);
            } catch (Exception exception) {
                // Do Nothing..
            }
            return rowsAffected;
        }

        /**
         * Only search and replace are escaped here. The where text is spliced in as is, so callers
         * must quote its values themselves. Errors from execSQL propagate to the caller.
         */
        public void replaceInColumn(String tableName, String columnName, String where,
                                    String search, String replace) {

            String sqlCommand = "UPDATE " + tableName +
                    " SET " + columnName + " = replace(" + columnName + ", " + DatabaseUtils.sqlEscapeString(search)
                    + ", " + DatabaseUtils.sqlEscapeString(replace) + ") WHERE " + where;

            database.execSQL(sqlCommand);

        }

        /**
         * Each folder adds a clause that matches rows under it whose LOCATION_NAME contains the
         * name, joined with OR. The result is then limited to images with the location flag "1"
         * and sorted newest-modified first. Two folders give four arguments before the two fixed
         * ones.
         */
        private Cursor selectByName(List<FileItem> fromPath, String name) {
            List<String> arguments = new ArrayList<>();
            String selection = "";
            for (FileItem dir : fromPath) {
                String path = dir.getUri().toString();
                boolean hasTrailingSlash = path.endsWith("/");
                if (!TextUtils.isEmpty(selection)) {
                    selection += " OR ";
                }
                selection += "(_data LIKE ? AND LOCATION_NAME LIKE ?)";
                arguments.add(dir.getUri().toString() + (hasTrailingSlash ? "" : "/") + "%");
                arguments.add("%" + name + "%");
            }
            selection = "(" + selection + ") AND " +
                    "(FILETYPE = ? AND LOCATION_GPS_INFO = ?)";

            // FILETYPE holds the category's ordinal, so reordering the FileCategory constants
            // changes what every stored value means.
            arguments.add(FileCategory.IMAGE.ordinal() + "");
            arguments.add("1");

            String[] argsArray = arguments.toArray(new String[arguments.size()]);
            return database.query("FILES_METADATA", null, selection, argsArray,
                    null, null, "date_modified DESC", null);
        }

        /**
         * Matches rows of the category below the folder, excluding any path with a segment that
         * starts with a dot. For an AlbumItem, a third pattern also drops deeper levels, so with
         * folder "a" the file "a/x.jpg" is kept and "a/b/y.jpg" is dropped.
         */
        private Cursor selectByType(FileItem fromFile, FileCategory category) {
            String path = fromFile.getUri().toString();
            boolean hasTrailingSlash = path.endsWith("/");
            List<String> arguments = new ArrayList<>();
            arguments.add(category.ordinal() + "");
            arguments.add(fromFile.getUri().toString() + (hasTrailingSlash ? "" : "/") + "%");
            arguments.add("%/.%");
            String selection = "FILETYPE = ? AND _data LIKE ? AND _data NOT LIKE ?";
            if (fromFile instanceof AlbumItem) {
                selection += " AND _data NOT LIKE ?";
                arguments.add(fromFile.getUri().toString() + (hasTrailingSlash ? "" : "/") + "%/%");
            }

            String[] argsArray = arguments.toArray(new String[arguments.size()]);
            return database.query("FILES_METADATA", null, selection, argsArray,
                    null, null, "date_modified DESC", null);
        }

        /**
         * FileCategory.ALL adds no type filter; other categories inline their ordinal as a quoted
         * literal. The limit is passed as LIMIT text.
         */
        private Cursor selectOpenedByType(FileCategory category, int limit) {
            String where = "date_opened>0";
            if (category != FileCategory.ALL) {
                where += " AND FILETYPE = '" + category.ordinal() + "'";
            }

            return database.query("FILES_METADATA", null, where, null, null, null,
                    "date_opened DESC", Integer.toString(limit));
        }

        /**
         * Excludes the three media categories by ordinal and returns the remaining opened files
         * newest first, up to limit.
         */
        private Cursor selectOpenedOthers(int limit) {
            String where = "date_opened>0 AND " +
                    "FILETYPE NOT IN (" +
                    FileCategory.IMAGE.ordinal() + "," +
                    FileCategory.AUDIO.ordinal() + "," +
                    FileCategory.VIDEO.ordinal() + ")";

            return database.query("FILES_METADATA", null, where, null,
                    null, null, "date_opened DESC", Integer.toString(limit));

        }

        /**
         * Same per-folder OR clauses as selectByName, but matching _display_name, with hidden
         * paths removed and the order taken from buildOrderBy. No row limit is applied.
         */
        private Cursor selectInFolder(List<FileItem> fromPath, SortField sortField, SortOrder sortOrder, String name) {
            List<String> arguments = new ArrayList<>();
            String selection = "";
            for (FileItem dir : fromPath) {
                String path = dir.getUri().toString();
                boolean hasTrailingSlash = path.endsWith("/");
                if (!TextUtils.isEmpty(selection)) {
                    selection += " OR ";
                }
                selection += "(_data LIKE ? AND _display_name LIKE ?)";
                arguments.add(dir.getUri().toString() + (hasTrailingSlash ? "" : "/") + "%");
                arguments.add("%" + name + "%");
            }
            selection = "(" + selection + ") AND " +
                    "(_data NOT LIKE ? " + ")";
            arguments.add("%/.%");
            String[] argsArray = arguments.toArray(new String[arguments.size()]);
            String sortStatement = MediaQueryBuilder.getInstance().buildOrderBy(sortField, sortOrder, false);
            return database.query("FILES_METADATA", null, selection, argsArray,
                    null, null, sortStatement);
        }

        /**
         * Date.getTime gives milliseconds since the epoch, so newer opens sort first under
         * "date_opened DESC".
         */
        private int touchOpened(FileItem item) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("date_opened", new Date().getTime());
            String[] argsArray = new String[]{item.getUri().toString()};
            return database.update("FILES_METADATA", updateValues, "_data=?", argsArray);
        }
    }



}
