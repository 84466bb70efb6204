package com.valtalix.mz.backend.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ITable;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.ShareCacheItem;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Database helper class containing methods used for querying/inserting/deleting/replacing data
 * from/to/into the datasabe.
 */
public class DatabaseHelper {

  private DatabaseSQLiteHelper mDatabase = new DatabaseSQLiteHelper();

  /**
   * Deletes the {@code fileMetadata} received as a parameter,
   * by applying the LIKE operator to the file's Uri.
   */
  public int deleteFileMetadataRecursively(IFileMetadata fileMetadata) {
    String uri = fileMetadata.getUri().toString();
    String selection = "_data = ? OR _data LIKE ?";
    // The exact path selects the item itself and the pattern with a separator before "%" selects
    // only its descendants, so a sibling such as "/a/bc" is kept when "/a/b" is deleted.
    String[] selectionArgs = {uri, uri + (uri.endsWith("/") ? "" : "/") + "%"};
    return mDatabase.delete("FILES_METADATA", selection, selectionArgs);
  }

  /**
   * Deletes the metadata of all the children for the {@code fileMetadata} received as parameter,
   * excepting the {@code exceptFiles}.
   *
   * @param fileMetadata the current file.
   * @param exceptFiles the list of files to be excluded.
   * @return the number of deleted elements
   */
  public int deleteFileMetadataChildrenRecursively(
      IFileMetadata fileMetadata, List<IFileMetadata> exceptFiles) {
    // A trailing "/" is added only when missing, so "/a" and "/a/" both give the pattern "/a/%"
    // and select only descendants, never siblings such as "/ab".
    boolean endsWithSlash = fileMetadata.getUri().toString().endsWith("/");
    String selection =
            "_data LIKE ?"
                    + " AND "
                    + "_data NOT LIKE ?";

    List<String> selectionArgsList = new ArrayList<>();
    selectionArgsList.add(
            fileMetadata.getUri().toString() + (endsWithSlash ? "" : "/") + "%");
    // The second argument has no wildcard, so NOT LIKE against it excludes only the row for the
    // folder itself, which otherwise could match when the Uri already ends in "/".
    selectionArgsList.add(fileMetadata.getUri().toString());

    // With an empty except list no NOT IN clause is added, because "NOT IN()" would be a syntax
    // error.
    if (!exceptFiles.isEmpty()) {
      selection +=
              " AND "
                      + "_data"
                      + " NOT IN"
                      + "(";
      String exceptDescendants = "";
      for (int i = 0; i < exceptFiles.size(); i++) {
        IFileMetadata exceptFileMetadata = exceptFiles.get(i);
        String exceptPath = exceptFileMetadata.getUri().toString();
        // The except paths are inlined as escaped literals rather than bound; NOT IN compares for
        // equality, so each skips the row whose _data equals that path. An excepted folder also
        // keeps its descendants, whose cached timestamps CacheCallback carries over.
        selection += DatabaseUtils.sqlEscapeString(exceptPath);
        if (exceptFileMetadata.getType() == FileType.FOLDER) {
          exceptDescendants += " AND _data NOT LIKE ?";
          selectionArgsList.add(exceptPath + (exceptPath.endsWith("/") ? "" : "/") + "%");
        }
        if (i < exceptFiles.size() - 1) {
          selection += ",";
        }
      }
      selection += ")" + exceptDescendants;
    }

    String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
    return mDatabase.delete("FILES_METADATA", selection, selectionArgs);
  }

  /**
   * Moves a file from a folder to another.
   *
   * @param originalFileMetadata the original file
   * @param destinationFileMetadata the destination file
   */
  public void moveFileMetadataRecursively(
          IFileMetadata originalFileMetadata,
          IFileMetadata destinationFileMetadata) {
    String originalFileMetadataPath = originalFileMetadata.getUri().toString();
    String uriColumn = "_data";
    String escapedOriginalFileMetadataPath =
            DatabaseUtils.sqlEscapeString(originalFileMetadataPath);
    // The recursive pattern appends "/" unconditionally, so a path that already ends in "/" yields
    // "//%" and matches no children; deleteFileMetadataChildrenRecursively checks for the trailing
    // slash instead.
    String escapedRecursiveOriginalFileMetadataPath =
            DatabaseUtils.sqlEscapeString(originalFileMetadataPath + "/" + "%");

    // replace only if the name of the origin is different from the name of the destination.
    // this will happen if a file is being renamed.
    if (!originalFileMetadata.getName().equals(destinationFileMetadata.getName())) {
      // This clause has no wildcard, so the name, size and date rewrites touch only the row whose
      // _data equals the original path; children keep their own values.
      String nameWhereClause = uriColumn + " LIKE " + escapedOriginalFileMetadataPath;
      mDatabase.replace(
              "FILES_METADATA",
              "_display_name",
              nameWhereClause,
              originalFileMetadata.getName(),
              destinationFileMetadata.getName());
      // Size and dates are rewritten with text replace(), so a stored value changes only when its
      // text contains the original value's text; e.g. size 100 replaced by 200 also turns 1000
      // into 2000.
      mDatabase.replace(
              "FILES_METADATA",
              "_size",
              nameWhereClause,
              String.valueOf(originalFileMetadata.getSize()),
              String.valueOf(destinationFileMetadata.getSize()));

      mDatabase.replace(
              "FILES_METADATA",
              "date_added",
              nameWhereClause,
              String.valueOf(originalFileMetadata.getCreatedDate()),
              String.valueOf(destinationFileMetadata.getCreatedDate()));
      mDatabase.replace(
              "FILES_METADATA",
              "date_modified",
              nameWhereClause,
              String.valueOf(originalFileMetadata.getModifiedDate()),
              String.valueOf(destinationFileMetadata.getModifiedDate()));
    }

    // The second pattern requires a "/" after the original path, so a sibling whose name only
    // starts with the same text (e.g. "/a/b" vs "/a/bc") is not rewritten by this statement.
    String whereClause =
            uriColumn
                    + " LIKE "
                    + escapedOriginalFileMetadataPath
                    + " OR "
                    + uriColumn
                    + " LIKE "
                    + escapedRecursiveOriginalFileMetadataPath;
    String newValue = destinationFileMetadata.getUri().toString();
    // SQLite replace() rewrites every occurrence of the original path inside _data, not just the
    // leading prefix, so "/x" moved to "/y" also turns "/x/sub/x" into "/y/sub/y".
    mDatabase.replace(
            "FILES_METADATA",
            uriColumn,
            whereClause,
            originalFileMetadataPath,
            newValue);
  }

  /**
   * Adds the item with the given {@code uri} to the Favorite list.
   */
  public CacheItem favoriteItem(Uri uri) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("FAVORITE", true);
    String where = "_data=?";
    String[] whereArgs = { uri.toString()};

    mDatabase.getWritableDatabase().update("FILES_METADATA", contentValues, where, whereArgs);

    return fetchCacheItem(uri);
  }

  public CacheItem addLocationInfo(Uri uri, String location) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("LOCATION_NAME", location);
    String where = "_data=?";
    String[] whereArgs = { uri.toString()};

    mDatabase.getWritableDatabase().update("FILES_METADATA", contentValues, where, whereArgs);

    return fetchCacheItem(uri);
  }


  /**
   * Returns the {@link CacheItem} metadata for the {@code uri} received as a parameter.
   */
  public CacheItem fetchCacheItem(Uri uri) {
    String selection = "_data=?";
    String[] selectionArgs = {
            uri.toString()
    };
    Cursor cursor = mDatabase.getReadableDatabase().query("FILES_METADATA", null, selection, selectionArgs, null, null, null);
    CacheItem item = null;
    if (null!= cursor) {
        try {
            // The cursor is closed only on the normal path; if reading the row throws, the
            // exception is printed and the cursor stays open.
            if(!cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                item = FilesMetadataTable.getCacheItem(contentValues);
            }
            cursor.close();
        }
        } catch (Exception exception) {
    exception.printStackTrace();
    }
    }
    return item;
  }

  public CacheItem fetchRootCacheItem(Uri uri) {
    String selection = "_data=?";
    String[] selectionArgs = {
            uri.toString()
    };
    Cursor cursor = mDatabase.getReadableDatabase().query("FILES_METADATA", null, selection, selectionArgs, null, null, null);
    CacheItem item = null;
    if (null!= cursor) {
      if (cursor.moveToFirst()) {
        ContentValues contentValues = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
        item = FilesMetadataTable.getCacheItem(contentValues);
      }
      // The cursor is closed before falling back, so a second query never runs while the first
      // cursor is still open.
      cursor.close();
      if (item!=null) {
        return item;
      }
    }
    Uri.Builder builder = new Uri.Builder();
    // Fallback when no exact row exists: the root Uri keeps only the scheme and path "/", so any
    // authority, query or fragment of the original Uri is dropped.
    builder.scheme(uri.getScheme() );
    builder.path("/");
    return fetchCacheItem(builder.build());
  }


  public Set<Uri> getFavoriteFilesSet() {
    Set<Uri> uris = new HashSet<>();
    // The sort order has no effect on the result because the Uris are collected into an unordered
    // set.
    Cursor cursor = queryFavoriteFiles(SortField.NAME, SortOrder.ASCENDING);
    if (null != cursor) {
        if (cursor.moveToFirst()) {
            do {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
                uris.add(FilesMetadataTable.getUri(contentValues));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    return uris;
  }

  /**
   * Removes the item with the given {@code uri} from the Favorite list.
   */
  public CacheItem unfavoriteItem(Uri uri) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("FAVORITE", false);
      String where = "_data=?";
      String[] whereArgs = { uri.toString()};

      mDatabase.getWritableDatabase().update("FILES_METADATA", contentValues, where, whereArgs);

      return fetchCacheItem(uri);
  }

  /**
   * Inserts a new {@code cacheItem} into the {@link FilesMetadataTable} table.
   */
  public long insertCacheItem(CacheItem cacheItem) {
    return mDatabase.insert("FILES_METADATA", FilesMetadataTable.getContentValues(cacheItem));
  }
  
    public long insertShareCacheItem(ShareCacheItem cacheItem) {
        Timber.d("Inserting cacheItem: %s", cacheItem.getKey());
        return mDatabase.insert(
                "FILES_SHARE_IT_METADATA", ShareFilesMetadataTable.getContentValues(cacheItem));
    }

  /**
   * Inserts a list of {@code cacheItems} into the {@link FilesMetadataTable} table.
   */
  public long insertCacheItems(List<CacheItem> cacheItems) {
    List<ContentValues> contentValues = new ArrayList<>();
    for (CacheItem cacheItem : cacheItems) {
      contentValues.add(FilesMetadataTable.getContentValues(cacheItem));
    }
    return mDatabase.insert("FILES_METADATA", contentValues);
  }

  /**
   * Queries all the destination files' timestamp for the given request.
   *
   * @param fileMetadata the current file.
   */
  public Map<Uri, Long> queryFilesTimestamp(IFileMetadata fileMetadata) {
    Pair<String, String[]> selectionArgs =
            com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseSelectionArgs(fileMetadata, false, FileType.FOLDER);
    Cursor cursor =
            mDatabase
                    .getReadableDatabase()
                    .query(
                            "FILES_METADATA",
                            com.valtalix.mz.backend.cache.DatabaseUtils.getTimestampProjection(),
                            selectionArgs.first,
                            selectionArgs.second,
                            null,
                            null,
                            null);
    Map<Uri, Long> resultMap = new HashMap<>();
    if (null!=cursor) {
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is read as the Uri and column 1 as the timestamp, so the timestamp
                // projection must keep that column order; a repeated Uri keeps the last row's
                // value.
                Uri uri = Uri.parse(cursor.getString(0));
                long timestamp = cursor.getLong(1);
                resultMap.put(uri, timestamp);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    return resultMap;
  }

  /**
   * Inner class responsible for handling application database entries.
   */
  private class DatabaseSQLiteHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "mz_db_1.db";

    private SQLiteDatabase mDatabase;

    /**
     * Opens the application database.
     */
    public DatabaseSQLiteHelper() {
      super(BaseApp.getContext(), DATABASE_NAME, null, DATABASE_VERSION);

      // Get Writable Database, if there is version issue, it will throw SQLiteException.
      try {
        // Opening here triggers onCreate or onUpgrade at construction; if it fails, mDatabase
        // stays null and the later insert, delete and replace calls that use it directly throw or
        // are swallowed.
        mDatabase = getWritableDatabase();
      } catch (SQLiteException sqLiteException) {
        Timber.e(sqLiteException, sqLiteException.getMessage());
      }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
      if (!db.isReadOnly()) {
        // Foreign key enforcement is off by default in SQLite and applies per connection, so it is
        // switched on each time a writable connection opens.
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
      // Every version change recreates both tables and moves the stored rows over in the columns
      // both versions have; a table the old version lacked starts empty.
      for (ITable table : new ITable[]{FilesMetadataTable.getInstance(), ShareFilesMetadataTable.getInstance()}) {
        boolean existed = DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[]{table.getName()}) > 0;
        if (existed) {
          db.execSQL("ALTER TABLE " + table.getName() + " RENAME TO OLD_" + table.getName());
        }
        createTable(db, table);
        if (existed) {
          Cursor oldRows = db.rawQuery("SELECT * FROM OLD_" + table.getName() + " LIMIT 0", null);
          List<String> kept = new ArrayList<>();
          for (String column : table.getColumnsDeclaration()) {
            if (oldRows.getColumnIndex(column.split(" ")[0]) != -1) kept.add(column.split(" ")[0]);
          }
          oldRows.close();
          String columns = TextUtils.join(", ", kept);
          db.execSQL("INSERT INTO " + table.getName() + " (" + columns + ") SELECT " + columns + " FROM OLD_" + table.getName());
          db.execSQL("DROP TABLE OLD_" + table.getName());
        }
      }
    }

    /**
     * Drops and recreates the given table, used for storing file or share metadata.
     */
    private void createTable(SQLiteDatabase db, ITable table) {

      // Dropping first makes createTable usable for upgrades, which move the old rows in
      // afterwards; the IF NOT EXISTS below then always creates a fresh table.
      db.execSQL("DROP TABLE IF EXISTS "
              + table.getName());

      String insertStatement =
              "CREATE TABLE IF NOT EXISTS "
                      + table.getName()
                      + "(";

      insertStatement += TextUtils.join(", ", table.getColumnsDeclaration());

      if (table.getPrimaryKeysDeclaration() != null) {
        insertStatement +=
                ", "
                        + "PRIMARY KEY "
                        + "("
                        + TextUtils.join(", ", table.getPrimaryKeysDeclaration())
                        + ")";
      }
      insertStatement += ")";

      Timber.i(insertStatement);
      db.execSQL(insertStatement);
      // Only FilesMetadataTable gets its own seeding; every other table is assumed to have the
      // share column layout.
      if(table instanceof FilesMetadataTable)
        setInitialIdValue(db, table, 10000000L);
        else
            setInitialIdValueForShare(db, table, 10000000L);

    }

        /**
         * Inserts and removes a dummy row so that the autoincrement sequence starts at {@code idValue}.
         */
        private void setInitialIdValue(SQLiteDatabase db, ITable table, long idValue) {
            // The positional VALUES list must match the table's column count and order exactly;
            // adding or reordering a column requires changing this row, or table creation fails.
            db.execSQL(
                    "INSERT INTO "
                            + table.getName()
                            + " VALUES("
                                    + "1"
                                    + ", "
                                    + "'"
                                    + "DUMMY_URI"
                                    + "'"
                                    + ", "
                                    + "0"
                                    + ", "
                                    + "'"
                                    + "DUMMY_NAME"
                                    + "'"
                                    + ", "
                                    + "'"
                                    + "DUMMY_SIZE"
                                    + "'"
                                    + ", "
                                    + "0"
                                    + ", "
                                    + "0"
                                    + ", "
                                    + "'"
                                    + "DUMMY_TYPE"
                                    + "'"
                                    + ", "
                                    + "0"
                                    + ", "
                                    + "'"
                                    + "DUMMY_EXTERNAL_ID"
                                    + "'"
                                    + ", "
                                    + "'"
                                    + "DUMMY_URI"
                                    + "'"
                                    + "," + "0"
                                    + ","
                                    + "'"
                                    + "DUMMY_LOCATION"
                                    + "'"
                                    + ")");
            // SQLITE_SEQUENCE only gets a row once an AUTOINCREMENT table has had an insert, which
            // is why the dummy row is inserted first; the next generated id is then idValue + 1,
            // e.g. 10000001.
            db.execSQL(
                    "UPDATE " + "SQLITE_SEQUENCE SET seq = " + idValue + " WHERE name = '" + table.getName() + "'");
            // Removing the dummy row leaves the table empty but keeps the raised sequence value.
            db.execSQL("DELETE FROM " + table.getName());
        }
        private void setInitialIdValueForShare(SQLiteDatabase db, ITable table, long idValue) {
            // Same seeding as setInitialIdValue, but with the share table's column layout, which
            // ends with sender, receiver and one more integer column.
            db.execSQL(
                    "INSERT INTO "
                            + table.getName()
                            + " VALUES("
                            + "1"
                            + ", "
                            + "'"
                            + "DUMMY_URI"
                            + "'"
                            + ", "
                            + "0"
                            + ", "
                            + "'"
                            + "DUMMY_NAME"
                            + "'"
                            + ", "
                            + "'"
                            + "DUMMY_SIZE"
                            + "'"
                            + ", "
                            + "0"
                            + ", "
                            + "0"
                            + ", "
                            + "'"
                            + "DUMMY_TYPE"
                            + "'"
                            + ", "
                            + "0"
                            + ", "
                            + "'"
                            + "DUMMY_EXTERNAL_ID"
                            + "'"
                            + ", "
                            + "'"
                            + "DUMMY_URI"
                            + "'"
                            + "," + "0"
                            + ","
                            + "'"
                            + "DUMMY_SENDER_NAME"
                            + "',"
                            + "'"
                            + "DUMMY_RECEIVER_NAME"
                            + "',"
                            + "0"
                            + ")");
            db.execSQL(
                    "UPDATE " + "SQLITE_SEQUENCE SET seq = " + idValue + " WHERE name = '" + table.getName() + "'");
            db.execSQL("DELETE FROM " + table.getName());
        }
    private void deleteTable(SQLiteDatabase db, ITable table) {

      String insertStatement =
              "DELETE TABLE IF "
                      + table.getName()
                      + "(";
      db.execSQL(insertStatement);
    }

    /**
     * Method in charge with inserting entries into db.
     */
    private long insert(String tableName, ContentValues contentValue) {
      long insertCount = 0L;
      try {

        // CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts the
        // new one, so re-inserting a cached item overwrites it. The result is the new row id, or
        // -1 on failure.
        insertCount = mDatabase.insertWithOnConflict(tableName, null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
      } catch (SQLiteException s) {
        Timber.e(s, s.getMessage());
        try {
          for (Map.Entry<String, Object> entry : contentValue.valueSet()) {
            Crashlytics.log("ContentValues: " + entry.getKey() + " - " + entry.getValue().toString());
          }
          Crashlytics.logException(s);
          // The rethrow happens inside a try that catches Exception, so it is swallowed and
          // callers get 0 after a failure rather than an exception.
          throw s;
        } catch (Exception ignored) {
        }
      }
      return insertCount;
    }

    /**
     * Method in charge with inserting/replacing entries into db, by using a transaction.
     */
    private long insert(String tableName, List<ContentValues> contentValuesList) {
        long insertCount = 0;
        try {

            // One transaction for the whole list makes a batch insert a single commit; if it is
            // not marked successful, endTransaction rolls back every row.
            mDatabase.beginTransaction();

            try {

                for (ContentValues contentValue : contentValuesList) {
                    mDatabase.insertWithOnConflict(tableName, null, contentValue, SQLiteDatabase.CONFLICT_REPLACE);
                    // The count is rows attempted, not rows changed; a row that fails with -1 from
                    // insertWithOnConflict is still counted.
                    insertCount++;
                }
                mDatabase.setTransactionSuccessful();
            } catch (IllegalStateException ise) {
                Timber.e(ise, ise.getMessage());
                ise.printStackTrace();
            } finally {
                mDatabase.endTransaction();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            insertCount = 0;
        }
        return insertCount;
    }

    /**
     * Method in charge with deleting entries from db.
     */
    private int delete(String tableName, String whereClause, String[] whereArgs) {
      int deleteCount = 0;
      try {
        // Any failure, including a null database, is swallowed and reported as 0 rows deleted.
        deleteCount = mDatabase.delete(tableName, whereClause, whereArgs);
      } catch (Exception ignored) {
      }

      return deleteCount;
    }

    /**
     * Method in charge with replacing entries from the DB.
     */
    public void replace(String tableName, String columnToUpdate, String selection, String originalValue, String newValue) {

      // The selection is concatenated as raw SQL, so callers must pass an already-escaped clause;
      // the two values are escaped here.
      String sql = "UPDATE "
              + tableName + " SET "
              + columnToUpdate + " = "
              + "replace"
              + "("
              + columnToUpdate + ", "
              + DatabaseUtils.sqlEscapeString(originalValue) + ", "
              + DatabaseUtils.sqlEscapeString(newValue)
              + ")"
              + " WHERE "
              + selection;

      mDatabase.execSQL(sql);
    }
  }

  /**
   * Queries the {@code fileMetadata} and its children, recursively.
   *
   * @param fileMetadataList the list of file metadata elements requested
   * @param sortField the field to be applied for sorting
   * @param sortOrder the sort order to be applied for the given {@code sortField}
   * @param isRecursive a flag used for identifying if the query is to be applied for all the
   * children, or only for one level depth
   * @param fileType the file type to be applied in the query's {@code selection}.
   * @return a {@link SourceCountCursor} object containing the remote and local elements
   */
  public SourceCountCursor queryFiles(
          List<IFileMetadata> fileMetadataList,
          SortField sortField,
          SortOrder sortOrder,
          boolean isRecursive,
          FileType fileType, boolean isTimeline) {
        return null;
      }

  /**
   * Queries the {@code fileMetadata} and its children, recursively.
   *
   * @param fileMetadata the current fileMetadata
   * @param sortField the field to be applied for sorting
   * @param sortOrder the sort order to be applied for the given {@code sortField}
   * @param isRecursive a flag used for identifying if the query is to be applied for all the
   * children, or only for one level depth
   * @param fileType the file type to be applied in the query's {@code selection}.
   * @return a {@link SourceCountCursor} object containing the remote and local elements
   */
  public SourceCountCursor queryFiles(
      IFileMetadata fileMetadata,
      SortField sortField,
      SortOrder sortOrder,
      boolean isRecursive,
      FileType fileType, boolean isTimeline) {

    Pair<String, String[]> selectionArgs =
            com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseSelectionArgs(fileMetadata, isRecursive, fileType);
            String orderBy = com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseOrderBy(sortField, sortOrder, true);
    Cursor cursor = mDatabase.getReadableDatabase().query("FILES_METADATA", null, selectionArgs.first,
            selectionArgs.second, null, null, orderBy);

    int display = 0;

      MemorySource fileSource =
              DataManager.getInstance().getMemorySourceForFile(fileMetadata);
      // For a FENNEDEX source every row counts as display and local becomes 0; for any other
      // source all rows count as local.
      if (fileSource == MemorySource.FENNEDEX) display = cursor.getCount();


    int local = cursor.getCount() - display;
    if (isTimeline) {
    // The section query reuses the same selection but groups by the sort field, so section counts
    // line up with the rows of the main cursor.
    return new TimelineCursor(cursor, 0, 0, display,  local,
            getCursorSections(selectionArgs, sortField) );
    }
    return new SourceCountCursor(cursor, 0, 0, display, local);
  }

  /**
   * Queries the received {@code fileMetadata} for its existence in the database.
   * This method returns a {@code long}, which represents the number of matches of that file
   * in the database.
   *
   * @param fileMetadata the file to be queried for existence in database
   * @return a {@code long} for showing if the file exists or not.
   */
  public long queryFiles(IFileMetadata fileMetadata) {

    Pair<String, String[]> selectionArgs =
            com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseSelectionArgs(fileMetadata);

    Cursor cursor =
            mDatabase.getReadableDatabase().query("FILES_METADATA", null, selectionArgs.first,
                    selectionArgs.second, null, null, null);

    // The cursor is only counted and then closed.
    if (cursor == null) {
      return 0;
    }
    long count = cursor.getCount();
    cursor.close();
    return count;
  }

  /**
   * Returns the number of favorite files.
   */
  public long getFavoriteFilesCount() {
      long count = 0;
      try {
          String selection = "FAVORITE" + "=?";
          String[] selectionArgs = {"1"};

          // The cursor is wrapped only to be counted and is then closed; any query failure is
          // reported as a count of 0.
          SourceCountCursor cursor =
                  new SourceCountCursor(
                          mDatabase
                                  .getReadableDatabase()
                                  .query("FILES_METADATA", null, selection, selectionArgs, null, null, null));
          if (cursor != null) {
              count = cursor.getCount();
              cursor.close();
          }
      } catch (Exception e) {
      }
      return count;
  }

  /**
   * Queries the files metadata table for all the favorite files.
   *
   * @param sortOrder the sort order to be applied for the given {@code sortField}
   * @return a {@link SourceCountCursor} object, containing the expected favorite files.
   */
  public SourceCountCursor queryFavoriteFiles(
      SortField sortField, SortOrder sortOrder) {

    String selection = "FAVORITE" + "=?";
    String[] selectionArgs = {"1"};

    String orderBy = com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseOrderBy(sortField, sortOrder, true);


    return new SourceCountCursor(
        mDatabase
            .getReadableDatabase()
            .query("FILES_METADATA", null, selection, selectionArgs, null, null, orderBy));
  }

  /**
   * Queries the files metadata table for all localFiles containing the received
   * {@code keyword} inside their display name.
   *
   * @param sortField the field to be applied for sorting
   * @param sortOrder the sort order to be applied for the given {@code sortField}
   * @param keyword the keyword to be searched.
   * @return a {@link Cursor} object, containing the elements corresponding to the given {@code
   * keyword}
   */
  public SourceCountCursor queryFiles(
          SortField sortField,
          SortOrder sortOrder,
          String keyword) {

    // A row matches when its display name contains the keyword outside MemoryZone paths, or when
    // its path holds the keyword as a name prefix right under the MemoryZone Facebook, Instagram
    // or Picasa folders.
    String selection =
            "(("
                    + "_display_name"
                    + " LIKE ?"
                    + " AND _data NOT LIKE ?"
                    + ")"
                    + " OR "
                    + "("
                    + "_data"
                    + " LIKE ?"
                    + " OR "
                    + "_data"
                    + " LIKE ?"
                    + " OR "
                    + "_data"
                    + " LIKE ?"
                    + "))";

    String[] selectionArgs =
            new String[] {
                    "%" + keyword.trim() + "%",
                    "%" + "MemoryZone" + "%",
                    "%"
                            + "MemoryZone"
                            + File.separator
                            + "Facebook"
                            + File.separator
                            + keyword.trim()
                            + "%",
                    "%"
                            + "MemoryZone"
                            + File.separator
                            + "Instagram"
                            + File.separator
                            + keyword.trim()
                            + "%",
                    "%"
                            + "MemoryZone"
                            + File.separator
                            + "Picasa"
                            + File.separator
                            + keyword.trim()
                            + "%",
            };
    String orderBy = com.valtalix.mz.backend.cache.DatabaseUtils.getDatabaseOrderBy(sortField, sortOrder, false);


    Cursor cursor = mDatabase.getReadableDatabase().query("FILES_METADATA", null, selection, selectionArgs, null, null, orderBy);
    return new SourceCountCursor(cursor);
  }

  /**
   * Queries the database for any memory source related database entries
   * (file and folder count, and total size information grouped by file type) whose path
   * contains the received {@code fileMetadata} uri, excluding hidden entries.
   *
   * @param fileMetadata the file or folder containing the files for which this information to be
   * fetched.
   * @return the cursor containing the information.
   */
  public Cursor queryMemorySourceInformation(IFileMetadata fileMetadata) {

    String selection = "_data LIKE ?"
            + " AND " + "_data"
            + " NOT" + " LIKE ?";

    List<String> selectionArgsList = new ArrayList<>();
    // The Uri is wrapped in wildcards on both sides, so it matches anywhere in the path, not only
    // as a prefix.
    selectionArgsList.add("%" + fileMetadata.getUri().toString() +
            "%");
    // This excludes any path that has a segment starting with ".", that is, hidden files and
    // anything inside hidden folders.
    selectionArgsList.add("%" + "/" + "." +
            "%");

    String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

    // Rows are grouped by FILETYPE so the projection's aggregates give one count and size row per
    // file type.
    return mDatabase.getReadableDatabase().query(
            "FILES_METADATA",
            com.valtalix.mz.backend.cache.DatabaseUtils.getMemoryDetailInformationGroupByProjection(),
            selection,
            selectionArgs,
            "FILETYPE",
            null,
            null);
  }

  public Cursor queryBackupMapperFiles(){

    String selection = "_data LIKE ?";

    // The leading "%" matches the mapper file under a MemoryZone folder at any depth and on any
    // source.
    String[] selectionArgs = {"%" + "MemoryZone" + "/" + "sandisk_backup_mapper.txt"};

    return mDatabase.getReadableDatabase().query(
            "FILES_METADATA",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null);
  }
  public Cursor queryBackupMapperFile(IFileMetadata fileMetadata){

      String selection = "_data LIKE ?";

      String[] selectionArgs = {"%" + fileMetadata.getUri().toString()+ "/" + "MemoryZone" + "/" + "sandisk_backup_mapper.txt"};

      return mDatabase.getReadableDatabase().query(
              "FILES_METADATA",
              null,
              selection,
              selectionArgs,
              null,
              null,
              null);
  }

  public Cursor querySocialMediaBackupFile(String path){
    String selection = "_data LIKE ?"
            + " AND " + "_data" + " NOT" + " LIKE ?"
            + " AND " + "_data" + " NOT" + " LIKE ?";

    // The patterns keep the entry whose path ends with the given path and drop its descendants;
    // the "/%" exclusion already covers the deeper "/%/%" case.
    String[] selectionArgs = {"%" + path, "%" + path + "/%/%", "%" + path + "/%"};

    Cursor cursor = mDatabase.getReadableDatabase().query(
            "FILES_METADATA",
            null,
            selection,
            selectionArgs,
            null,
            null,
            null);
    return cursor;
  }

    public Cursor queryExistingFile(String path){
        String selection = "_data LIKE ?";

        // The path matches anywhere inside _data, so any entry whose path merely contains it is
        // returned.
        String[] selectionArgs = {"%" + path + "%"};

        return mDatabase.getReadableDatabase().query(
                "FILES_METADATA",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);
    }

    /**
   * Returns a map of the group by cursor, containing the sections meta data for the current
   * requested query.
   *
   * @return a map of sections containing the group by query values.
   */
  private HashMap<String, Pair<Object, Integer>> getCursorSections(Pair<String,
          String[]> selectionArgs, SortField sortField) {
    String queryGroupBy = com.valtalix.mz.backend.cache.DatabaseUtils.getTimelineGroupByQueryKey(sortField);
    String[] timelineSectionsProjection = com.valtalix.mz.backend.cache.DatabaseUtils.getTimelineGroupByProjection(queryGroupBy, sortField);
    Cursor sectionsCursor =
            mDatabase.getReadableDatabase().query("FILES_METADATA",
                    timelineSectionsProjection,
                    selectionArgs.first,
                    selectionArgs.second,
                    queryGroupBy,
                    null,
                    null);
    return com.valtalix.mz.backend.cache.DatabaseUtils.buildSections(sectionsCursor, sortField, false);
  }
}
