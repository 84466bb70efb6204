// Stand-in for the system's SMS provider (authority "sms"), which the host (Robolectric) lacks. It
// keeps the messages in an in-memory SQLite table with the provider's usual columns; each box
// (content://sms/inbox, sent, draft, outbox, failed, queued) is the messages of its type, as on a
// phone, and "undelivered" is the outbox, failed and queued ones. A message inserted into a box
// gets that box's type.
package com.valtalix.mz.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class SmsStandIn extends ContentProvider {
    public static final String AUTHORITY = "sms";
    private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
                + " address TEXT, person INTEGER, date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0,"
                + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        return true;
    }

    private static String box(Uri uri) {
        String box = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (box.equals("undelivered")) {
            return "type IN (4, 5, 6)";
        }
        return BOXES.indexOf(box) > 0 ? "type = " + BOXES.indexOf(box) : null;
    }

    private static String where(Uri uri, String selection) {
        String box = box(uri);
        if (box == null) {
            return selection;
        }
        return selection == null ? box : box + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = BOXES.indexOf(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0));
        if (type > 0) {
            row.put("type", type);
        }
        return ContentUris.withAppendedId(uri, db.insert("sms", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
