// Stand-in for the system's media index (MediaStore, content authority "media"), which the host
// (Robolectric) lacks. Each query walks the real files on the emulated storage, fills an in-memory
// SQLite table with the columns MediaStore gives (files, images, video, audio, albums, artists) and
// runs the caller's projection, selection and order on it. Deleting rows deletes their files, as
// MediaStore does; insert and update change nothing, since every answer is read afresh from the files.
package com.valtalix.mz.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String COLUMNS = "_id INTEGER, _data TEXT, _display_name TEXT, title TEXT,"
            + " mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
            + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, bucket_id INTEGER,"
            + " bucket_display_name TEXT, parent INTEGER, relative_path TEXT, volume_name TEXT,"
            + " is_music INTEGER, is_pending INTEGER, format INTEGER, year INTEGER, track INTEGER";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // the media scanner's state: no scan is running on this host
        if ("media_scanner".equals(uri.getLastPathSegment())) return null;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER, _data TEXT, image_id INTEGER, video_id INTEGER,"
                    + " kind INTEGER, width INTEGER, height INTEGER)");
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                fill(db, root, root, 0);
            }
            File[] volumes = getContext().getApplicationContext().getExternalFilesDirs(null);
            for (int i = 1; i < volumes.length; i++) {
                String path = volumes[i].getAbsolutePath();
                File volume = new File(path.substring(0, path.indexOf("/Android/")));
                fill(db, volume, volume, 0);
            }
            StringBuilder sql = new StringBuilder("SELECT ");
            sql.append(projection == null ? "*" : String.join(", ", projection));
            sql.append(" FROM ").append(source(uri));
            String where = idSelection(uri);
            if (selection != null && !selection.isEmpty()) {
                where = where == null ? "(" + selection + ")" : where + " AND (" + selection + ")";
            }
            if (where != null) {
                sql.append(" WHERE ").append(where);
            }
            if (sortOrder != null && !sortOrder.isEmpty()) {
                sql.append(" ORDER BY ").append(sortOrder);
            }
            try (Cursor c = db.rawQuery(sql.toString(), selectionArgs)) {
                return copy(c);
            }
        } finally {
            db.close();
        }
    }

    private static String source(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String kind = seg.size() > 1 ? seg.get(1) : "file";
        String table = seg.size() > 2 ? seg.get(2) : "media";
        switch (kind) {
            case "images":
                return "thumbnails".equals(table) ? "thumbnails" : "(SELECT * FROM files WHERE media_type = 1)";
            case "video":
                return "thumbnails".equals(table) ? "thumbnails" : "(SELECT * FROM files WHERE media_type = 3)";
            case "audio":
                if ("albums".equals(table)) {
                    return "(SELECT album_id AS _id, album_id, album, artist, artist_id, COUNT(*) AS numsongs,"
                            + " MIN(year) AS minyear, MAX(year) AS maxyear FROM files WHERE media_type = 2"
                            + " GROUP BY album_id)";
                }
                if ("artists".equals(table)) {
                    return "(SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                            + " COUNT(*) AS number_of_tracks FROM files WHERE media_type = 2 GROUP BY artist_id)";
                }
                return "(SELECT * FROM files WHERE media_type = 2)";
            default:
                return "files";
        }
    }

    private static String idSelection(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return "_id = " + last;
        }
        return null;
    }

    private static long id(File file) {
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static void fill(SQLiteDatabase db, File root, File dir, long parentId) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            ContentValues v = new ContentValues();
            String name = f.getName();
            String parentPath = dir.getAbsolutePath();
            String relative = parentPath.length() > root.getAbsolutePath().length()
                    ? parentPath.substring(root.getAbsolutePath().length() + 1) + "/" : "";
            v.put("_id", id(f));
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("parent", parentId);
            v.put("relative_path", relative);
            v.put("volume_name", "external_primary");
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("bucket_id", parentPath.toLowerCase(Locale.ROOT).hashCode());
            v.put("bucket_display_name", dir.getName());
            v.put("is_pending", 0);
            if (f.isDirectory()) {
                v.put("title", name);
                v.put("media_type", 0);
                v.put("format", 0x3001);
                v.put("_size", 0);
                db.insert("files", null, v);
                fill(db, root, f, id(f));
                continue;
            }
            int dot = name.lastIndexOf('.');
            String ext = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            int mediaType = mediaType(mime);
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
            v.put("mime_type", mime);
            v.put("media_type", mediaType);
            v.put("_size", f.length());
            v.put("format", 0x3000);
            if (mediaType == 1 || mediaType == 3) {
                v.put("datetaken", dateTaken(f));
                v.put("orientation", 0);
            }
            if (mediaType == 1) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                v.put("width", Math.max(o.outWidth, 0));
                v.put("height", Math.max(o.outHeight, 0));
            }
            if (mediaType == 2) {
                // tags as the scanner reads them; untagged: unknown artist, the folder as album
                AudioTags tags = AudioTags.read(f);
                String artist = tags.artist() != null ? tags.artist() : "<unknown>";
                String album = tags.album() != null ? tags.album() : dir.getName();
                if (tags.title() != null) v.put("title", tags.title());
                v.put("artist", artist);
                v.put("artist_id", artist.hashCode() & 0x7fffffffL);
                v.put("album", album);
                v.put("album_id", tags.album() != null ? album.hashCode() & 0x7fffffffL : id(dir));
                v.put("is_music", 1);
                v.put("duration", tags.durationMs);
                v.put("track", tags.track());
                v.put("year", tags.year());
            }
            db.insert("files", null, v);
        }
    }

    /** The EXIF original date of a photo, as the scanner reads it, else the file's time. */
    private static long dateTaken(File f) {
        try {
            Long taken = new androidx.exifinterface.media.ExifInterface(f.getAbsolutePath()).getDateTimeOriginal();
            if (taken != null) return taken;
        } catch (Exception e) {
            // not an image with EXIF
        }
        return f.lastModified();
    }

    private static int mediaType(String mime) {
        if (mime == null) {
            return 0;
        }
        if (mime.equals("audio/x-mpegurl") || mime.equals("audio/x-scpls")) {
            return 4;
        }
        if (mime.startsWith("image/")) {
            return 1;
        }
        if (mime.startsWith("audio/")) {
            return 2;
        }
        if (mime.startsWith("video/")) {
            return 3;
        }
        if (mime.startsWith("text/") || mime.equals("application/pdf") || mime.contains("msword")
                || mime.contains("officedocument") || mime.contains("ms-excel") || mime.contains("ms-powerpoint")
                || mime.contains("opendocument")) {
            return 6;
        }
        return 0;
    }

    private static Cursor copy(Cursor c) {
        MatrixCursor m = new MatrixCursor(c.getColumnNames(), c.getCount());
        int n = c.getColumnCount();
        while (c.moveToNext()) {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++) {
                switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row[i] = c.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row[i] = c.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row[i] = c.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        row[i] = null;
                        break;
                    default:
                        row[i] = c.getString(i);
                }
            }
            m.addRow(row);
        }
        return m;
    }

    /** A media item's content is its file, as MediaStore hands it out. */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c.moveToFirst()) {
                return android.os.ParcelFileDescriptor.open(new File(c.getString(0)), android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new java.io.FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        if (idSelection(uri) == null) {
            return null;
        }
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString("_data");
        return path == null ? null : ContentUris.withAppendedId(uri, id(new File(path)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                File f = new File(c.getString(0));
                if (f.isFile() && f.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[]{"_id"}, selection, selectionArgs, null)) {
            return c.getCount();
        }
    }
}
