package com.valtalix.mz.clean;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;


import java.io.File;
import java.net.URLConnection;

/**
 * Stand-in for the phone's MediaStore (authority "media"), which Robolectric lacks: every query
 * re-reads the files under the emulated external storage into an in-memory table with the
 * MediaStore file columns and runs the caller's projection, selection and order on it.
 * Register with Robolectric.setupContentProvider(FilesMediaStore.class, "media").
 */
public class FilesMediaStore extends ContentProvider {
  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
    String sort = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
    if (sort == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS)) {
      sort = ContentResolver.createSqlSortClause(args);
    }
    String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
        ? String.valueOf(args.getInt(ContentResolver.QUERY_ARG_LIMIT)) : null;
    return query(projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
        args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sort, limit);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    return query(projection, selection, selectionArgs, sortOrder, null);
  }

  private Cursor query(String[] projection, String selection, String[] selectionArgs,
      String sortOrder, String limit) {
    if (db == null) {
      db = SQLiteDatabase.create(null);
    }
    db.execSQL("DROP TABLE IF EXISTS files");
    db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
        + " title TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER,"
        + " media_type INTEGER, bucket_display_name TEXT, parent INTEGER)");
    add(Environment.getExternalStorageDirectory());
    return db.query("files", projection, selection, selectionArgs, null, null, sortOrder, limit);
  }

  private void add(File dir) {
    File[] children = dir.listFiles();
    if (children == null) return;
    for (File f : children) {
      if (f.isDirectory()) {
        add(f);
        continue;
      }
      String name = f.getName();
      String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
      String mime = URLConnection.guessContentTypeFromName(name);
      ContentValues v = new ContentValues();
      v.put("_data", f.getAbsolutePath());
      v.put("_display_name", name);
      v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
      v.put("mime_type", mime);
      v.put("_size", f.length());
      v.put("date_modified", f.lastModified() / 1000);
      v.put("date_added", f.lastModified() / 1000);
      v.put("bucket_display_name", dir.getName());
      v.put("media_type", mime == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
          : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
          : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
          : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
          : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
      db.insert("files", null, v);
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
