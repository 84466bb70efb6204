/*
 * Maps file metadata between the FILES_METADATA SQLite table and file item objects. getColumns,
 * getPrimaryKeys and getName describe the table. fromCursor and fromCursorLite build items from
 * query rows, while toContentValues and toFileRecord turn a RecentEntry into row values and back.
 * A stored path whose scheme is missing or unrecognised is rebuilt by buildUri, which tags it
 * internal, external or fennedex by its storage prefix. Rows for internal and external URIs keep
 * dates in seconds while items keep milliseconds, so the methods that read dates multiply by 1000
 * and toContentValues divides.
 */
package app.files.metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

import album.FileItem;
import files.MetadataTable;

import java.io.File;

import album.MetadataFileItem;
import album.RecentEntry;
import album.StorageRootItem;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import model.FileCategory;

import app.permission.StorageManager2;
import app.backup2.DeviceInfo;
import app.storage2.StorageVolume2;

public class FilesMetadataTable implements MetadataTable {

    /**
     * Picks the scheme from the first storage root that prefixes the raw string, checking
     * internal, then external, then the fennedex volume, and keeps the whole raw string as the
     * path. If no root matches, or the fennedex volume or its path is null, the URI gets a path
     * and no scheme. Example: with an internal root of /data/x, the string /data/x/f.jpg yields
     * scheme internal and path /data/x/f.jpg.
     */
    private  Uri buildUri (String rawUri) {
        Uri.Builder builder = new Uri.Builder();
        String internalStoragePath = BaseApp.getInstance().getComponent().getInternalStoragePath();
        String externalStoragePath = BaseApp.getInstance().getComponent().getExternalStoragePath();
        if (internalStoragePath != null && !internalStoragePath.isEmpty() && rawUri.startsWith(internalStoragePath)) {
            builder.scheme("internal");
        } else if (externalStoragePath != null && !externalStoragePath.isEmpty() && rawUri.startsWith(externalStoragePath)) {
            builder.scheme("external");
        } else {
            Timber.d("getFixedUri fenneDexStoragePath %s", rawUri);
            StorageVolume2 storageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
            if (storageVolume != null) {
                String fenneDexStoragePath = storageVolume.getPath();
                if (fenneDexStoragePath != null && !fenneDexStoragePath.isEmpty() && rawUri.startsWith(fenneDexStoragePath)) {
                    builder.scheme("fennedex");
                }
            }
        }
        builder.path(rawUri);
        return builder.build();
    }

    private static FilesMetadataTable instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static FilesMetadataTable getInstance() {
        if (instance == null) {
            instance = new FilesMetadataTable();
        }
        return instance;
    }

    // Dates of internal and external storage files are stored in seconds
    private boolean isInternalUri(Uri uri) {
        // Returns true only for the internal and external schemes, so fennedex URIs count as not
        // internal. A URI with no scheme makes equalsIgnoreCase throw, and the catch then returns
        // false.
        try {
            String scheme = uri.getScheme();
            return scheme.equalsIgnoreCase("internal") || scheme.equalsIgnoreCase("external");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String[] getColumns() {
        // Each entry pairs a column name with its SQLite type and constraints. In SQLite, UNIQUE
        // ON CONFLICT REPLACE on _data makes a new row for an already stored path replace the old
        // row instead of failing.
        return new String[]{
                "_id INTEGER",
                "_data TEXT NOT NULL UNIQUE ON CONFLICT REPLACE",
                "TIMESTAMP INTEGER",
                "_display_name TEXT",
                "_size TEXT",
                "date_added INTEGER",
                "date_opened INTEGER",
                "date_modified INTEGER",
                "FILETYPE TEXT",
                "FAVORITE INTEGER DEFAULT 0",
                "EXTERNAL_ID TEXT",
                "ROOT TEXT",
                "GOOGLE_DOCS INTEGER DEFAULT 0",
                "LOCATION_NAME TEXT",
                "LOCATION_LATITUDE REAL",
                "LOCATION_LONGITUDE REAL",
                "LOCATION_GPS_INFO INTEGER DEFAULT 0",

        };
    }

    @Override
    public String[] getPrimaryKeys() {
        // In SQLite, AUTOINCREMENT makes each inserted row get an _id larger than any used before.
        return new String[]{"_id AUTOINCREMENT"};
    }

    @Override
    public String getName() {
        return "FILES_METADATA";
    }

    /**
     * Builds a reduced item that holds only URI, size, type and external id. Columns other than
     * _data may be missing from the cursor: a missing FILETYPE gives MISC and a missing
     * EXTERNAL_ID gives null.
     */
    public FileItem fromCursorLite(Cursor cursor) {
        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex("_data")));
        // A stored string with no scheme, or with a scheme StorageManager2 does not list (compared
        // in lower case), is rebuilt by buildUri from the raw text. A plain path such as /x/y.pdf
        // can then gain a storage scheme.
        if (uri.getScheme() == null || !StorageManager2.getInstance().getSchemes().contains(uri.getScheme().toLowerCase())) {
            uri = buildUri(cursor.getString(cursor.getColumnIndex("_data")));
        }
        int position = cursor.getColumnIndex("_size");
        Long size;
        if (position != -1) {
            size = cursor.getLong(cursor.getColumnIndex("_size"));
            // A stored size of 0 falls back to the length of the file on disk when that file
            // exists. With no _size column, the size ends as 0.
            if ((size == null) || (size == 0)) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    size = file.length();
                }
            }
        } else {
            size = null;
        }
        size = (size == null) ? 0 : size;

        FileCategory type = (cursor.getColumnIndex("FILETYPE") != -1) ?
                FileCategory.fromInt(cursor.getInt(cursor.getColumnIndex("FILETYPE"))) :
                FileCategory.MISC;
        String externalId = (cursor.getColumnIndex("EXTERNAL_ID") != -1) ?
                cursor.getString(cursor.getColumnIndex("EXTERNAL_ID")) :
                null;
        return new MetadataFileItem(uri, size, type, externalId);
    }

    /**
     * Builds a full item from a row; an empty URI path yields a StorageRootItem that carries only
     * the display name. Otherwise each optional column falls back to a default when the cursor
     * lacks it: size 0, dates 0, flags false, location name empty, coordinates -1 and id -1.
     */
    public FileItem fromCursor(Cursor cursor) {
        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex("_data")));
        if (uri.getScheme() == null || !StorageManager2.getInstance().getSchemes().contains(uri.getScheme().toLowerCase())) {
            uri = buildUri(cursor.getString(cursor.getColumnIndex("_data")));
        }
        String name = cursor.getString(cursor.getColumnIndex("_display_name"));

        if (uri.getPath().isEmpty()) {
            return new StorageRootItem(uri, name);
        } else {
            Long size;
            int position = cursor.getColumnIndex("_size");
            if (position != -1) {
                size = cursor.getLong(cursor.getColumnIndex("_size"));
                // Unlike fromCursorLite, a zero size is replaced by the on-disk length only on
                // Huawei or Xiaomi devices and only for paths under the external storage root.
                if ((size == null || size == 0) && (DeviceInfo.getInstance().isHuawei() || DeviceInfo.getInstance().isXiaomi())
                        && BaseApp.getInstance() != null && BaseApp.getInstance().getComponent() != null) {
                    String sdcardPath = BaseApp.getInstance().getComponent().getExternalStoragePath();
                    if (!TextUtils.isEmpty(sdcardPath) && uri.getPath().startsWith(sdcardPath)) {
                        File file = new File(uri.getPath());
                        if (file.exists()) {
                            size = Long.valueOf(file.length());
                        }
                    }
                }
            } else {
                size = null;
            }
            size = (size == null) ? 0 : size;

            FileCategory type = FileCategory.MISC;
            // The type comes from FILETYPE when that column exists. Otherwise an existing
            // directory becomes FOLDER, then the file extension decides, and if that still gives
            // MISC, the URI and the row's mime_type column decide.
            if (cursor.getColumnIndex("FILETYPE") != -1) {
                type = FileCategory.fromInt(cursor.getInt(cursor.getColumnIndex("FILETYPE")));
            } else if (new File(uri.getPath()).isDirectory()) {
                type = FileCategory.FOLDER;
            } else {
                if (!StringUtils.isEmpty(FilenameUtils.getExtension(uri.getLastPathSegment()))) {
                    type = FileCategory.fromExtension(FilenameUtils.getExtension(uri.getLastPathSegment()));
                }
                if (type == FileCategory.MISC)
                    type = FileCategory.fromUriMimeType(uri, cursor.getString(cursor.getColumnIndex("mime_type")));
            }


            Long dateAdded = (cursor.getColumnIndex("date_added") != -1) ? cursor.getLong(cursor.getColumnIndex("date_added")) : null;
            dateAdded = (dateAdded == null) ? 0 : dateAdded;
            Long dateModified = (cursor.getColumnIndex("date_modified") != -1) ? cursor.getLong(cursor.getColumnIndex("date_modified")) : null;
            dateModified = (dateModified == null) ? 0 : dateModified;
            Long dateOpened = (cursor.getColumnIndex("date_opened") != -1) ? cursor.getLong(cursor.getColumnIndex("date_opened")) : null;
            dateOpened = (dateOpened == null) ? 0 : dateOpened;
            // The favorite flag comes from the stored FAVORITE column.
            boolean favorite = (cursor.getColumnIndex("FAVORITE") != -1) ? cursor.getInt(cursor.getColumnIndex("FAVORITE")) == 1 : false;
            boolean googleDocs = (cursor.getColumnIndex("GOOGLE_DOCS") != -1) ? cursor.getInt(cursor.getColumnIndex("GOOGLE_DOCS")) == 1 : false;
            String externalId = (cursor.getColumnIndex("EXTERNAL_ID") != -1) ? cursor.getString(cursor.getColumnIndex("EXTERNAL_ID")) : null;

            // Only the added and modified dates are scaled to milliseconds; dateOpened is passed
            // on as stored. Example: a stored date_added of 1500 on an internal URI becomes
            // 1,500,000.
            if (isInternalUri(uri)) {
                dateAdded = dateAdded * 1000;
                dateModified = dateModified * 1000;
            }

            String locationName = (cursor.getColumnIndex("LOCATION_NAME") != -1) ? cursor.getString(cursor.getColumnIndex("LOCATION_NAME")) : "";
            // The latitude variable reads LOCATION_LATITUDE and the longitude variable reads
            // LOCATION_LONGITUDE; together with the constructor argument order this decides
            // which stored value lands in which field, so change both sides together.
            double locationLatitude = (cursor.getColumnIndex("LOCATION_LATITUDE") != -1) ? cursor.getDouble(cursor.getColumnIndex("LOCATION_LATITUDE")) : -1;
            double locationLongitude = (cursor.getColumnIndex("LOCATION_LONGITUDE") != -1) ? cursor.getDouble(cursor.getColumnIndex("LOCATION_LONGITUDE")) : -1;
            boolean hasGPSTags = (cursor.getColumnIndex("LOCATION_GPS_INFO") != -1) ? (cursor.getInt(cursor.getColumnIndex("LOCATION_GPS_INFO")) == 1) : false;
            int idColumnIndex = cursor.getColumnIndex("_id");
            // An id of -1 marks an item read from a cursor without an _id column.
            long id = idColumnIndex != -1 ? cursor.getLong(idColumnIndex) : -1;

            return new MetadataFileItem(uri, name, size, dateAdded, dateModified, dateOpened, type, favorite, externalId, googleDocs, locationName, locationLatitude, locationLongitude, hasGPSTags, id);
        }
    }

    /**
     * Converts an entry into row values for writing. For internal and external URIs the
     * millisecond dates are divided by 1000, so 1,500,999 is stored as 1500 and the remainder is
     * lost. date_opened is always written as 0, and boolean flags are written as the strings 1 and
     * 0.
     */
    public ContentValues toContentValues(RecentEntry recentEntry) {
        ContentValues values = new ContentValues();
        values.put("_data", recentEntry.getFileItem().getUri().toString());
        values.put("TIMESTAMP", recentEntry.getTimestamp());
        values.put("_display_name", recentEntry.getFileItem().getName());
        values.put("_size", recentEntry.getFileItem().getSize());
        if (isInternalUri(recentEntry.getFileItem().getUri())) {
            values.put("date_added", recentEntry.getFileItem().getDateAdded() / 1000);
            values.put("date_modified", recentEntry.getFileItem().getDateModified() / 1000);
        } else {
            values.put("date_added", recentEntry.getFileItem().getDateAdded());
            values.put("date_modified", recentEntry.getFileItem().getDateModified());
        }
        values.put("date_opened", 0);
        values.put("FILETYPE", recentEntry.getFileItem().getType().getValue());
        values.put("FAVORITE", recentEntry.getFileItem().isFavorite() ? "1" : "0");
        values.put("EXTERNAL_ID", recentEntry.getFileItem().getExternalId());
        values.put("LOCATION_NAME", recentEntry.getFileItem().getLocation());
        values.put("LOCATION_LATITUDE", recentEntry.getFileItem().getLatitude());
        values.put("LOCATION_LONGITUDE", recentEntry.getFileItem().getLongitude());
        values.put("LOCATION_GPS_INFO", recentEntry.getFileItem().hasGpsInfo() ? "1" : "0");
        values.put("GOOGLE_DOCS", recentEntry.getFileItem().isGoogleDocs() ? "1" : "0");

        // ROOT is left out when the entry has no root, and toFileRecord then treats the row as a
        // storage root item.
        Uri home = recentEntry.getRoot();
        if (home != null) {
            values.put("ROOT", home.toString());
        }
        return values;
    }

    /**
     * Parses the stored _data string as it is, without the scheme repair that the cursor readers
     * apply.
     */
    public Uri getUriFromValues(ContentValues values) {
        String uriStr = values.getAsString("_data");
        return Uri.parse(uriStr);
    }

    /**
     * Rebuilds a RecentEntry from row values, using TIMESTAMP as the entry's time. _size, FILETYPE
     * and TIMESTAMP must be present because their boxed values are unboxed into primitives. The
     * same holds for the date, flag and coordinate columns on the branch that builds a
     * MetadataFileItem.
     */
    public RecentEntry toFileRecord(ContentValues values) {
        Uri uri = Uri.parse(values.getAsString("_data"));
        String name = values.getAsString("_display_name");
        long size = values.getAsLong("_size");
        FileCategory category = FileCategory.fromInt(values.getAsInteger("FILETYPE"));
        long opened = values.getAsLong("TIMESTAMP");

        String homeString = values.getAsString("ROOT");
        Uri home = (homeString != null) ? Uri.parse(homeString) : null;

        FileItem fileItem;
        // Without a ROOT value the item is a StorageRootItem holding only URI and name, and the
        // other columns are ignored.
        if (home == null) {
            fileItem = new StorageRootItem(uri, name);
        } else {
            // Stored seconds for internal and external URIs are turned back into milliseconds;
            // date_opened is not scaled, and no id is passed to the item.
            long dateAdded = values.getAsLong("date_added") * (isInternalUri(uri) ? 1000L : 1L);
            long dateModified = values.getAsLong("date_modified") * (isInternalUri(uri) ? 1000L : 1L);
            long dateOpened = values.getAsLong("date_opened");
            boolean favorite = values.getAsInteger("FAVORITE") == 1;
            String externalId = values.getAsString("EXTERNAL_ID");
            boolean googleDocs = values.getAsInteger("GOOGLE_DOCS") == 1;
            String locationName = values.getAsString("LOCATION_NAME");
            double locationLongitude = values.getAsDouble("LOCATION_LONGITUDE");
            double locationLatitude = values.getAsDouble("LOCATION_LATITUDE");
            boolean gpsInfo = values.getAsInteger("LOCATION_GPS_INFO") == 1;
            fileItem = new MetadataFileItem(uri, name, size, dateAdded, dateModified, dateOpened, category, favorite, externalId, googleDocs, locationName, locationLatitude, locationLongitude, gpsInfo);
        }
        return new RecentEntry(fileItem, opened, home);
    }
}
