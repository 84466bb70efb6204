// Stand-in for the system's contacts provider (ContactsContract, authority "com.android.contacts"),
// which the host (Robolectric) lacks. It keeps the raw contacts and data rows that callers insert
// (names, phone numbers, email addresses) in an in-memory SQLite database and answers the contacts,
// phones and emails queries from them. Its vCard export is left empty, so callers build the card
// from the phone and email rows.
package com.valtalix.mz.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each raw contact stands as its own contact, since the contact_id that queries expose is the raw
 * contact's _id, whereas the real provider joins raw contacts into aggregated contacts; query
 * pastes projection, selection and order as plain SQL around a table chosen by the URI path.
 */
public class ContactsStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    private String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/data/phones")) {
            // Phone rows carry only these four columns; the real provider's phone view also offers
            // columns such as the contact's display name.
            return "(SELECT _id, raw_contact_id AS contact_id, data1, data2 FROM data WHERE mimetype = '" + PHONE + "')";
        } else if (path.startsWith("/data/emails")) {
            return "(SELECT _id, raw_contact_id AS contact_id, data1, data2 FROM data WHERE mimetype = '" + EMAIL + "')";
        } else if (path.startsWith("/data")) {
            return "(SELECT *, raw_contact_id AS contact_id FROM data)";
        } else if (path.startsWith("/raw_contacts")) {
            return "raw_contacts";
        }
        return "(SELECT r._id AS _id, 'lookup' || r._id AS lookup,"
                + " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + NAME + "') AS display_name,"
                + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + PHONE + "') AS has_phone_number"
                + " FROM raw_contacts r)";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = projection == null ? "*" : String.join(", ", projection);
        String sql = "SELECT " + columns + " FROM " + table(uri)
                + (selection == null ? "" : " WHERE " + selection)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPath().startsWith("/data") ? "data" : "raw_contacts";
        int count = db.delete(table, selection, selectionArgs);
        if (table.equals("raw_contacts")) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports no rows, whereas the real provider updates the matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the real provider, which gives the MIME type of contact and data
        // URIs.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            File empty = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            return new AssetFileDescriptor(ParcelFileDescriptor.open(empty, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
