/*
 * Maps file metadata between an SQLite table and the app's model objects. It declares the table's
 * name and columns, turns a CacheItem into ContentValues for writing, and rebuilds IFileMetadata
 * or CacheItem objects from ContentValues or from the current row of a Cursor. Rows whose URI has
 * the internal or external scheme keep created and modified dates in seconds while the model holds
 * milliseconds, so writes divide by 1000 and reads multiply by 1000. When a stored URI lacks a
 * scheme that DataManager knows, the readers rebuild it from the raw path, choosing a storage
 * scheme by matching the device's built-in or microSD storage path.
 */
package com.valtalix.mz.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ITable;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.utils.SystemUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-instance state, so the shared instance from getInstance only supplies the schema
 * and the conversion methods.
 */
public class FilesMetadataTable implements ITable {
    public static final String TABLE_NAME = "FILES_METADATA";

    public static final String COLUMN_ID_NAME = MediaStore.Files.FileColumns._ID;
    public static final String COLUMN_ID_TYPE = "INTEGER";

    public static final String COLUMN_URI_NAME = MediaStore.Files.FileColumns.DATA;
    /**
     * The data column is unique with ON CONFLICT REPLACE, so writing a row whose URI already
     * exists replaces the old row instead of failing.
     */
    public static final String COLUMN_URI_TYPE = "TEXT NOT NULL UNIQUE ON CONFLICT REPLACE";

    public static final String COLUMN_TIMESTAMP_NAME = "TIMESTAMP";
    public static final String COLUMN_TIMESTAMP_TYPE = "INTEGER";

    public static final String COLUMN_NAME_NAME = MediaStore.Files.FileColumns.DISPLAY_NAME;
    public static final String COLUMN_NAME_TYPE = "TEXT";

    public static final String COLUMN_SIZE_NAME = MediaStore.Files.FileColumns.SIZE;
    /**
     * Size is declared TEXT but is read back with getAsLong and getLong, so stored values are
     * expected to be numeric strings or numbers.
     */
    public static final String COLUMN_SIZE_TYPE = "TEXT";

    public static final String COLUMN_CREATED_DATE_NAME = MediaStore.Files.FileColumns.DATE_ADDED;
    public static final String COLUMN_CREATED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_MODIFIED_DATE_NAME = MediaStore.Files.FileColumns.DATE_MODIFIED;
    public static final String COLUMN_MODIFIED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_OPENED_DATE_NAME = "date_opened";
    public static final String COLUMN_OPENED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_TYPE_NAME = "FILETYPE";
    public static final String COLUMN_TYPE_TYPE = "TEXT";

    public static final String COLUMN_MIME_TYPE_NAME = MediaStore.Files.FileColumns.MIME_TYPE;

    public static final String COLUMN_FAVORITE_NAME = "FAVORITE";
    /**
     * Flag columns such as this one hold 0 or 1 and are written as the strings "1" or "0"; readers
     * treat only the value 1 as true.
     */
    public static final String COLUMN_FAVORITE_TYPE = "INTEGER DEFAULT 0";

    public static final String COLUMN_EXTERNAL_ID_NAME = "EXTERNAL_ID";
    public static final String COLUMN_EXTERNAL_ID_TYPE = "TEXT";

    public static final String COLUMN_ROOT_NAME = "ROOT";
    public static final String COLUMN_ROOT_TYPE = "TEXT";

    public static final String COLUMN_GOOGLE_DOCS_NAME = "GOOGLE_DOCS";
    public static final String COLUMN_GOOGLE_DOCS_TYPE = "INTEGER DEFAULT 0";

    public static final String COLUMN_LOCATION_NAME = "LOCATION_NAME";
    public static final String COLUMN_LOCATION_TYPE = "TEXT";

    public static final String COLUMN_LOCATION_LATITUDE = "LOCATION_LATITUDE";
    public static final String COLUMN_LOCATION_LATITUDE_TYPE = "REAL";

    public static final String COLUMN_LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
    public static final String COLUMN_LOCATION_LONGITUDE_TYPE = "REAL";

    public static final String COLUMN_GPS_INFO = "LOCATION_GPS_INFO";
    public static final String COLUMN_GPS_INFO_TYPE = "INTEGER DEFAULT 0";

    /**
     * Created lazily by getInstance on its first call and reused for every later call.
     */
    private static FilesMetadataTable mInstance;

    public static FilesMetadataTable getInstance() {
        if (mInstance == null) {
            mInstance = new FilesMetadataTable();
        }
        return mInstance;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeysDeclaration() {
        // Only the _ID column is the key; its INTEGER type comes from getColumnsDeclaration, and
        // this entry adds AUTOINCREMENT.
        String declaration = COLUMN_ID_NAME + " AUTOINCREMENT";
        return new String[]{declaration};
    }

    @Override
    public String[] getColumnsDeclaration() {
        String columnUri = COLUMN_URI_NAME + " " + COLUMN_URI_TYPE;
        String columnId = COLUMN_ID_NAME + " " + COLUMN_ID_TYPE;
        String columnTimestamp = COLUMN_TIMESTAMP_NAME + " " + COLUMN_TIMESTAMP_TYPE;
        String columnName = COLUMN_NAME_NAME + " " + COLUMN_NAME_TYPE;
        String columnSize = COLUMN_SIZE_NAME + " " + COLUMN_SIZE_TYPE;
        String columnCreatedDate = COLUMN_CREATED_DATE_NAME + " " + COLUMN_CREATED_DATE_TYPE;
        String columnModifiedDate = COLUMN_MODIFIED_DATE_NAME + " " + COLUMN_MODIFIED_DATE_TYPE;
        String columnOpenedDate = COLUMN_OPENED_DATE_NAME + " " + COLUMN_OPENED_DATE_TYPE;
        String columnType = COLUMN_TYPE_NAME + " " + COLUMN_TYPE_TYPE;
        String columnFavorite = COLUMN_FAVORITE_NAME + " " + COLUMN_FAVORITE_TYPE;
        String columnExternalId = COLUMN_EXTERNAL_ID_NAME + " " + COLUMN_EXTERNAL_ID_TYPE;
        String columnRoot = COLUMN_ROOT_NAME + " " + COLUMN_ROOT_TYPE;
        String columnGoogleDocs = COLUMN_GOOGLE_DOCS_NAME + " " + COLUMN_GOOGLE_DOCS_TYPE;
        String columnLocation = COLUMN_LOCATION_NAME + " " + COLUMN_LOCATION_TYPE;
        String columnLatitude = COLUMN_LOCATION_LATITUDE + " " + COLUMN_LOCATION_LATITUDE_TYPE;
        String columnLongitude = COLUMN_LOCATION_LONGITUDE + " " + COLUMN_LOCATION_LONGITUDE_TYPE;
        String columngpsInfo = COLUMN_GPS_INFO + " " + COLUMN_GPS_INFO_TYPE;

        // Each entry is "name type"; the array order puts the ID first and the opened date before
        // the modified date, unlike the order of the constants above.
        return new String[]{
                columnId,
                columnUri, columnTimestamp,
                columnName, columnSize,
                columnCreatedDate, columnOpenedDate, columnModifiedDate,
                columnType, columnFavorite,
                columnExternalId, columnRoot, columnGoogleDocs,
                columnLocation,columnLatitude, columnLongitude,columngpsInfo
        };
    }

    /**
     * Rebuilds a cached entry from a stored row; size, type and timestamp are unboxed, so they
     * must be present and non-null. For rows with a root, the dates, favorite, Google Docs,
     * coordinate and GPS values must also be present, or unboxing fails.
     */
    public CacheItem getCacheItem(ContentValues values) {
        Uri uriData = Uri.parse(values.getAsString(COLUMN_URI_NAME));
        String displayName = values.getAsString(COLUMN_NAME_NAME);
        long size = values.getAsLong(COLUMN_SIZE_NAME);
        FileType type = FileType.fromInt(values.getAsInteger(COLUMN_TYPE_NAME));
        long timestamp = values.getAsLong(COLUMN_TIMESTAMP_NAME);
        String rootUri = values.getAsString(COLUMN_ROOT_NAME);
        // A row written without a root URI reads back as null here, and that null selects the
        // root-metadata branch below.
        Uri rUri = null;
        if (rootUri != null) {
            rUri = Uri.parse(rootUri);
        }

        IFileMetadata fileMetadata;
        // Entries with no root are themselves roots, so only the URI and display name are kept.
        if (rUri == null) {
            fileMetadata = new FileRootMetadata(uriData, displayName);
        } else {
            // Phone-storage rows hold seconds, so they are scaled back to milliseconds; a stored 5
            // becomes 5000. Other schemes are kept as stored.
            long dateCreated = values.getAsLong(COLUMN_CREATED_DATE_NAME) * (isPhoneStorage(uriData) ? 1000L : 1L);
            long dateUpdated = values.getAsLong(COLUMN_MODIFIED_DATE_NAME) * (isPhoneStorage(uriData) ? 1000L : 1L);
            long dateAccessed = values.getAsLong(COLUMN_OPENED_DATE_NAME);
            // Only 1 counts as true; 0 or any other value gives false.
            boolean isFavorite = values.getAsInteger(COLUMN_FAVORITE_NAME) == 1 ? true : false;
            String externalId = values.getAsString(COLUMN_EXTERNAL_ID_NAME);
            boolean isGoogleDocs = values.getAsInteger(COLUMN_GOOGLE_DOCS_NAME) == 1 ? true : false;
            String location = values.getAsString(COLUMN_LOCATION_NAME);
            double longitude = values.getAsDouble(COLUMN_LOCATION_LONGITUDE);
            double latitude = values.getAsDouble(COLUMN_LOCATION_LATITUDE);
            boolean gpsInfoExists = values.getAsInteger(COLUMN_GPS_INFO)==1?true:false;


            fileMetadata = new FileMetadata(uriData, displayName, size, dateCreated, dateUpdated, dateAccessed, type, isFavorite, externalId, isGoogleDocs, location,latitude,longitude,gpsInfoExists);
        }

        // The root URI is passed through as read, so it is null for root entries.
        return new CacheItem(fileMetadata, timestamp, rUri);
    }

    /**
     * Parses the data column as it is, without the scheme check and rebuild that the metadata
     * readers apply.
     */
    public Uri getUri(ContentValues values) {
        Uri uri = Uri.parse(values.getAsString(COLUMN_URI_NAME));

        return uri;
    }

    /**
     * Builds the row for a CacheItem, the inverse of getCacheItem; the opened date is always reset
     * to 0 rather than taken from the item.
     */
    public ContentValues getContentValues(CacheItem cacheItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URI_NAME, cacheItem.getFileMetadata().getUri().toString());
        values.put(COLUMN_TIMESTAMP_NAME, cacheItem.getTimestamp());
        values.put(COLUMN_NAME_NAME, cacheItem.getFileMetadata().getName());
        values.put(COLUMN_SIZE_NAME, cacheItem.getFileMetadata().getSize());
        // Phone-storage dates are stored in seconds: 5500 ms is written as 5 by integer division,
        // and reads back as 5000, so the sub-second part is lost.
        if (isPhoneStorage(cacheItem.getFileMetadata().getUri())) {
            values.put(COLUMN_CREATED_DATE_NAME, cacheItem.getFileMetadata().getCreatedDate() / 1000);
            values.put(COLUMN_MODIFIED_DATE_NAME, cacheItem.getFileMetadata().getModifiedDate() / 1000);
        } else {
            values.put(COLUMN_CREATED_DATE_NAME, cacheItem.getFileMetadata().getCreatedDate());
            values.put(COLUMN_MODIFIED_DATE_NAME, cacheItem.getFileMetadata().getModifiedDate());
        }
        // Every write stores 0 as the opened date, so a later read reports 0 unless the column is
        // changed elsewhere.
        values.put(COLUMN_OPENED_DATE_NAME, 0);
        values.put(COLUMN_TYPE_NAME, cacheItem.getFileMetadata().getType().getValue());
        // Boolean flags are stored as "1"/"0" strings, which the readers compare against the
        // integer 1.
        values.put(COLUMN_FAVORITE_NAME, cacheItem.getFileMetadata().isFavorite() ? "1" : "0");
        values.put(COLUMN_EXTERNAL_ID_NAME, cacheItem.getFileMetadata().getExternalId());
        values.put(COLUMN_LOCATION_NAME, cacheItem.getFileMetadata().getLocation());
        values.put(COLUMN_LOCATION_LATITUDE, cacheItem.getFileMetadata().getLatitude());
        values.put(COLUMN_LOCATION_LONGITUDE, cacheItem.getFileMetadata().getLongitude());
        values.put(COLUMN_GPS_INFO, cacheItem.getFileMetadata().isGPSInfoExists()?"1":"0");
        values.put(COLUMN_GOOGLE_DOCS_NAME, cacheItem.getFileMetadata().isGoogleDoc()? "1" : "0");

        // The root column is left unset when there is no root, so the row reads back as a root
        // entry in getCacheItem.
        Uri uri = cacheItem.getRootUri();
        if (uri != null) {
            values.put(COLUMN_ROOT_NAME, uri.toString());
        }

        return values;
    }

    /**
     * Builds file metadata from ContentValues whose columns may be partial; each absent column
     * falls back to a default, unlike getCacheItem, which requires its columns.
     */
    public IFileMetadata getFileMetadata(ContentValues values) {

        Uri uri = Uri.parse(values.getAsString(COLUMN_URI_NAME));
        // A URI with no scheme, or one that DataManager does not list (compared in lower case), is
        // treated as a raw file path and rebuilt with a storage scheme.
        if (uri.getScheme() == null || !DataManager.getInstance().getAllSchemes().contains(uri.getScheme().toLowerCase())) {
            uri = getFixedUri(values.getAsString(COLUMN_URI_NAME));
        }

        String displayName = values.getAsString(COLUMN_NAME_NAME);
        IFileMetadata fileMetadata;
        // An empty path marks a storage root, which only needs the URI and display name.
        if (uri.getPath().isEmpty()) {
            fileMetadata = new FileRootMetadata(uri, displayName);
        } else {
            Long size = null;
            // Size stays null when the column is absent; a present but null or zero size may be
            // replaced from the file below.
            if (values.containsKey(COLUMN_SIZE_NAME)) {
                size = values.getAsLong(COLUMN_SIZE_NAME);
                if (size == null || size==0L){
                    // The file-system fallback for size runs only on Huawei or Mi devices and only
                    // when the storage path library is available.
                    if ((SystemUtils.getInstance().isHuawei() || SystemUtils.getInstance().isMiDevice()) && uri != null && BaseApp.getInstance() !=null && BaseApp.getInstance().getRealStoragePathLibrary()!=null){
                        String strExternalSDCardPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();
                        // Only files under the microSD path are measured, and only if they exist;
                        // otherwise the size stays 0 or null.
                        if (!TextUtils.isEmpty(strExternalSDCardPath) && uri.getPath().startsWith(strExternalSDCardPath)){
                            File mFile = new File(uri.getPath());
                            if (mFile!=null && mFile.exists()){
                                size = mFile.length();
                            }
                        }
                    }
                }
            }
            Long dateCreated;
            Long dateUpdated;
            Long dateAccessed;
            FileType type;

            // Any size still unknown at this point is stored as 0.
            if(size == null)size = 0l;

            type = FileType.MISC;

            if (values.containsKey(COLUMN_TYPE_NAME)) {
                type = FileType.fromInt(values.getAsInteger(COLUMN_TYPE_NAME));
            } else {    // fallback if column type is absent

                // With no type column, a directory on disk becomes FOLDER; otherwise the type
                // comes from the file extension, then from the MIME type if the extension gave
                // MISC.
                if (new File(uri.getPath()).isDirectory()) {
                    type = FileType.FOLDER;// directory
                } else {
                    final String extension =
                            FilenameUtils.getExtension(uri.getLastPathSegment());
                    if (!StringUtils.isEmpty(extension)) {
                        type = FileType.fromExtension(extension);
                    }
                    // An empty extension or an unknown one leaves MISC, which triggers the lookup
                    // by URI and MIME type.
                    if (type == FileType.MISC) {
                        final String mimeType =
                                values.getAsString(MediaStore.Files.FileColumns.MIME_TYPE);
                        type = FileType.fromUriMimeType(uri, mimeType);
                    }
                }
            }

            // Each date defaults to 0 when its column is absent or null, before any scaling.
            dateCreated = null;
            if (values.containsKey(COLUMN_CREATED_DATE_NAME)) {
                dateCreated = values.getAsLong(COLUMN_CREATED_DATE_NAME);
            }
            if(dateCreated == null)dateCreated = 0L;

            dateUpdated = null;
            if (values.containsKey(COLUMN_MODIFIED_DATE_NAME)) {
                dateUpdated = values.getAsLong(COLUMN_MODIFIED_DATE_NAME);
            }

            if(dateUpdated == null)dateUpdated = 0L;

            dateAccessed = null;
            if (values.containsKey(COLUMN_OPENED_DATE_NAME)) {
                dateAccessed = values.getAsLong(COLUMN_OPENED_DATE_NAME);
            }
            if(dateAccessed == null)dateAccessed = 0L;

            boolean isFavorite;
            if (values.containsKey(COLUMN_FAVORITE_NAME)) {
                // Favorite state comes from DataManager for the URI in both branches, whatever the
                // row holds.
                isFavorite = DataManager.getInstance().isFavorite(uri);
            }else{
                isFavorite = DataManager.getInstance().isFavorite(uri);
            }

            boolean isGoogleDocs = false;
            if (values.containsKey(COLUMN_GOOGLE_DOCS_NAME)) {
                isGoogleDocs = values.getAsInteger(COLUMN_GOOGLE_DOCS_NAME) == 1 ? true : false;
            }

            String externalId = null;
            if (values.containsKey(COLUMN_EXTERNAL_ID_NAME)) {
                externalId = values.getAsString(COLUMN_EXTERNAL_ID_NAME);
            }

            // Scaling runs after the 0 defaults, so a missing date stays 0; a stored 7 becomes
            // 7000.
            if (isPhoneStorage(uri)) {
                dateCreated = dateCreated * 1000;
                dateUpdated = dateUpdated * 1000;
            }

            /*
           Values for location related info.
             */
            String location = values.getAsString(COLUMN_LOCATION_NAME);
            // -1 is the value kept for a coordinate whose column is absent or null.
            double longitude = -1;
            double latitude = -1;
            if (values.getAsDouble(COLUMN_LOCATION_LONGITUDE) != null) {
                longitude = values.getAsDouble(COLUMN_LOCATION_LONGITUDE);
            }
            if (values.getAsDouble(COLUMN_LOCATION_LATITUDE) != null) {
                latitude = values.getAsDouble(COLUMN_LOCATION_LATITUDE);
            }

            boolean gpsInfoExists = false;
            if (values.containsKey(COLUMN_GPS_INFO)) {
                gpsInfoExists = values.getAsInteger(COLUMN_GPS_INFO) == 1 ? true : false;
            }

            fileMetadata = new FileMetadata(uri, displayName, size, dateCreated, dateUpdated, dateAccessed, type, isFavorite, externalId, isGoogleDocs,location,longitude,latitude,gpsInfoExists);
        }

        return fileMetadata;
    }

    /**
     * Cursor version of getFileMetadata: it reads the row the cursor currently points at, and
     * checks each optional column by index, where -1 means the column is not in the projection.
     */
    public IFileMetadata getFileMetadataAtCurrentCursorPosition(Cursor cursor) {
        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(COLUMN_URI_NAME)));
        if (uri.getScheme() == null
                || !DataManager.getInstance().getAllSchemes().contains(uri.getScheme().toLowerCase())) {
            uri = getFixedUri(cursor.getString(cursor.getColumnIndex(COLUMN_URI_NAME)));
        }

        String displayName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
        IFileMetadata fileMetadata;
        // An empty path marks a storage root, built from the URI and display name alone.
        if (uri.getPath().isEmpty()) {
            fileMetadata = new FileRootMetadata(uri, displayName);
        } else {
            Long size = null;
            // getLong returns a primitive, so a null in the column arrives as 0, and the zero
            // check below covers it.
            if (cursor.getColumnIndex(COLUMN_SIZE_NAME) != -1) {
                size = cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE_NAME));
                if (size == null || size==0L){
                    if ((SystemUtils.getInstance().isHuawei() || SystemUtils.getInstance().isMiDevice()) && uri != null && BaseApp.getInstance() !=null && BaseApp.getInstance().getRealStoragePathLibrary()!=null){
                        String strExternalSDCardPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();
                        if (!TextUtils.isEmpty(strExternalSDCardPath) && uri.getPath().startsWith(strExternalSDCardPath)){
                            File mFile = new File(uri.getPath());
                            if (mFile!=null && mFile.exists()){
                                size = mFile.length();
                            }
                        }
                    }
                }
            }
            Long dateCreated;
            Long dateUpdated;
            Long dateAccessed;
            FileType type;

            if(size == null)size = 0l;

            type = FileType.MISC;

            // The type fallback below needs the MIME type column when extension lookup gives MISC.
            if (cursor.getColumnIndex(COLUMN_TYPE_NAME) != -1) {
                type = FileType.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE_NAME)));
            } else {    // fallback if column type is absent from cursor

                if (new File(uri.getPath()).isDirectory()) {
                    type = FileType.FOLDER;// directory
                } else {
                    final String extension =
                            FilenameUtils.getExtension(uri.getLastPathSegment());
                    if (!StringUtils.isEmpty(extension)) {
                        type = FileType.fromExtension(extension);
                    }
                    if (type == FileType.MISC) {
                        final String mimeType =
                                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        type = FileType.fromUriMimeType(uri, mimeType);
                    }
                }
            }

            dateCreated = null;
            if (cursor.getColumnIndex(COLUMN_CREATED_DATE_NAME) != -1) {
                dateCreated = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED_DATE_NAME));
            }
            if(dateCreated == null)dateCreated = 0L;

            dateUpdated = null;
            if (cursor.getColumnIndex(COLUMN_MODIFIED_DATE_NAME) != -1) {
                dateUpdated = cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFIED_DATE_NAME));
            }

            if(dateUpdated == null)dateUpdated = 0L;

            dateAccessed = null;
            if (cursor.getColumnIndex(COLUMN_OPENED_DATE_NAME) != -1) {
                dateAccessed = cursor.getLong(cursor.getColumnIndex(COLUMN_OPENED_DATE_NAME));
            }
            if(dateAccessed == null)dateAccessed = 0L;

            // Favorite state always comes from DataManager for this URI; no favorite column is
            // read from the cursor.
            boolean isFavorite = DataManager.getInstance().isFavorite(uri);

            boolean isGoogleDocs = false;
            if (cursor.getColumnIndex(COLUMN_GOOGLE_DOCS_NAME) != -1) {
                isGoogleDocs = cursor.getInt(cursor.getColumnIndex(COLUMN_GOOGLE_DOCS_NAME)) == 1 ? true : false;
            }

            String externalId = null;
            if (cursor.getColumnIndex(COLUMN_EXTERNAL_ID_NAME) != -1) {
                externalId = cursor.getString(cursor.getColumnIndex(COLUMN_EXTERNAL_ID_NAME));
            }

            // Phone-storage dates are seconds in the table and milliseconds in the model; 12
            // becomes 12000.
            if (isPhoneStorage(uri)) {
                dateCreated = dateCreated * 1000;
                dateUpdated = dateUpdated * 1000;
            }

            /*
            Values for location related info.
             */
            String location ="";
            // Coordinates default to -1 and the location name to an empty string when their
            // columns are absent from the cursor.
            double longitude = -1;
            double latitude = -1;
            if (cursor.getColumnIndex(COLUMN_LOCATION_NAME) != -1) {
                location = cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION_NAME));
            }
            if (cursor.getColumnIndex(COLUMN_LOCATION_LONGITUDE) != -1) {
                longitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LOCATION_LONGITUDE));
            }
            if (cursor.getColumnIndex(COLUMN_LOCATION_LATITUDE) != -1) {
                latitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_LOCATION_LATITUDE));
            }

            boolean gpsInfoExists = false;
            if (cursor.getColumnIndex(COLUMN_GPS_INFO) != -1) {
                gpsInfoExists = cursor.getInt(cursor.getColumnIndex(COLUMN_GPS_INFO)) == 1 ? true : false;
            }

            fileMetadata = new FileMetadata(uri, displayName, size, dateCreated, dateUpdated, dateAccessed, type, isFavorite, externalId, isGoogleDocs,location,longitude,latitude,gpsInfoExists);

        }

        return fileMetadata;
    }

    /**
     * Reads only URI, size and type from the current cursor row, for callers that need a lighter
     * object than getFileMetadataAtCurrentCursorPosition.
     */
    public IFileMetadata getShortFileMetadataAtCurrentCursorPosition(Cursor cursor) {
        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(COLUMN_URI_NAME)));
        if (uri.getScheme() == null
                || !DataManager.getInstance().getAllSchemes().contains(uri.getScheme().toLowerCase())) {
            uri = getFixedUri(cursor.getString(cursor.getColumnIndex(COLUMN_URI_NAME)));
        }

        long size = 0;
        Long sizeTemp = null;
        // Size stays 0 when the column is absent from the cursor.
        if (cursor.getColumnIndex(COLUMN_SIZE_NAME) != -1) {
            sizeTemp = cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE_NAME));
            // Unlike the full readers, this size fallback checks the file on disk on every device
            // and for any path.
            if(sizeTemp== null || sizeTemp ==0l){
                File mFile = new File(uri.getPath());
                if (mFile!=null && mFile.exists()){
                    sizeTemp = mFile.length();
                }
            }
        }
        if (sizeTemp != null) {
            size = sizeTemp;
        }

        FileType type = FileType.MISC;
        if (cursor.getColumnIndex(COLUMN_TYPE_NAME) != -1) {
            type = FileType.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE_NAME)));
        }

        // No name, dates or flags are filled in; the short FileMetadata constructor takes only
        // these three values.
        return new FileMetadata(uri, size, type);
    }

    /**
     * True only for the internal and external schemes, compared ignoring case; these are the rows
     * whose dates are stored in seconds.
     */
    private boolean isPhoneStorage(Uri uri) {
        try {
            String scheme = uri.getScheme();
            boolean isInternal = scheme.equalsIgnoreCase("internal");
            boolean isExternal = scheme.equalsIgnoreCase("external");
            if (isInternal || isExternal) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A null scheme throws on equalsIgnoreCase and ends here, so scheme-less URIs count as
            // not phone storage.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds a URI from a raw stored path; the built-in storage path is checked first, so a path
     * under both gets the internal scheme.
     */
    private Uri getFixedUri(String strData) {
        Uri.Builder builder = new Uri.Builder();


        String strInternalSDCardPath = BaseApp.getInstance().getRealStoragePathLibrary().getInbuiltStoragePath();
        String strExternalSDCardPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();

        // Empty or null storage paths are skipped so they cannot match every path; a path under
        // neither root gets no scheme.
        if (strInternalSDCardPath != null && !strInternalSDCardPath.isEmpty() && strData.startsWith(strInternalSDCardPath)) {
            builder.scheme("internal");
        } else if (strExternalSDCardPath != null && !strExternalSDCardPath.isEmpty() && strData.startsWith(strExternalSDCardPath)) {
            builder.scheme("external");
        }

        // The raw string becomes the path, so the resulting URI keeps the original path under the
        // chosen scheme.
        builder.path(strData);
        Uri uri = builder.build();
        return uri;
    }
}
