/*
 * Maps cached file metadata to and from rows of the FILES_METADATA SQLite table. The ITable
 * methods supply the table name, primary key and column declarations. getContentValues flattens a
 * CacheItem into a row, and getCacheItem rebuilds it, treating a NULL ROOT as the mark of a root
 * entry. getFileMetadata is a more forgiving reader where any column may be absent: it repairs the
 * URI scheme, fills in missing sizes, types and dates, scales dates for phone storage and trims
 * the extension from names. Several column names reuse MediaStore.MediaColumns constants, so
 * values keyed by those names also fit getFileMetadata.
 */
package com.valtalix.mz.backend.cache.database;

import android.content.ContentValues;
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

public class FilesMetadataTable implements ITable {

    public static final String TABLE_NAME = "FILES_METADATA";

    // Define the Columns name and type
    public static final String COLUMN_ID_NAME = "_id";
    public static final String COLUMN_ID_TYPE = "INTEGER";

    public static final String COLUMN_URI_NAME = "_data";
    /**
     * UNIQUE ON CONFLICT REPLACE makes the URI the row's real identity. Inserting a row whose
     * _data matches an existing one deletes the old row and stores the new one, so
     * getContentValues never sets _id.
     */
    public static final String COLUMN_URI_TYPE = "TEXT NOT NULL UNIQUE ON CONFLICT REPLACE";

    public static final String COLUMN_TIMESTAMP_NAME = "TIMESTAMP";
    public static final String COLUMN_TIMESTAMP_TYPE = "INTEGER";

    public static final String COLUMN_NAME_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    public static final String COLUMN_NAME_TYPE = "TEXT";

    public static final String COLUMN_SIZE_NAME = MediaStore.MediaColumns.SIZE;
    /**
     * Declared TEXT even though sizes are written as numbers; readers go through getAsLong, which
     * turns the stored value back into a long.
     */
    public static final String COLUMN_SIZE_TYPE = "TEXT";

    public static final String COLUMN_CREATED_DATE_NAME = MediaStore.MediaColumns.DATE_ADDED;
    public static final String COLUMN_CREATED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_MODIFIED_DATE_NAME = MediaStore.MediaColumns.DATE_MODIFIED;
    public static final String COLUMN_MODIFIED_DATE_TYPE = "INTEGER";

    /**
     * A lookup key only: it is not in getColumnsDeclaration, so nothing is stored under it, and
     * getFileMetadata reads it only when the FILETYPE key is missing.
     */
    public static final String COLUMN_MIME_TYPE_NAME = MediaStore.MediaColumns.MIME_TYPE;

    public static final String COLUMN_TYPE_NAME = "FILETYPE";
    public static final String COLUMN_TYPE_TYPE = "TEXT";

    public static final String COLUMN_FAVORITE_NAME = "FAVORITE";
    /**
     * Flag columns hold 0 or 1. getContentValues writes them as the strings "1" and "0", which
     * SQLite's INTEGER affinity stores as integers.
     */
    public static final String COLUMN_FAVORITE_TYPE = "INTEGER DEFAULT 0";

    public static final String COLUMN_EXTERNAL_ID_NAME = "EXTERNAL_ID";
    public static final String COLUMN_EXTERNAL_ID_TYPE = "TEXT";

    /**
     * Left NULL for root entries; getCacheItem takes a NULL here as the signal to build a
     * FileRootMetadata.
     */
    public static final String COLUMN_ROOT_NAME = "ROOT";
    public static final String COLUMN_ROOT_TYPE = "TEXT";

    public static final String COLUMN_GOOGLE_DOCS_NAME = "GOOGLE_DOCS";
    public static final String COLUMN_GOOGLE_DOCS_TYPE = "INTEGER DEFAULT 0";

    public static final String COLUMN_LOCATION_NAME = "LOCATION_NAME";
    public static final String COLUMN_LOCATION_TYPE = "TEXT";

    private static FilesMetadataTable mInstance;

    public static FilesMetadataTable getInstance() {
        if (mInstance == null) mInstance = new FilesMetadataTable();

        return mInstance;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeysDeclaration() {
        // One entry: _id with AUTOINCREMENT, which in SQLite stops the ids of deleted rows from
        // being handed out again.
        return new String[]{
                COLUMN_ID_NAME + " AUTOINCREMENT"
        };
    }

    @Override
    public String[] getColumnsDeclaration() {
        // Each entry is a column name followed by its type. Every key that getContentValues writes
        // appears here; MIME_TYPE is the one key read in this class that is not declared.
        return new String[]{
                COLUMN_ID_NAME + " " + COLUMN_ID_TYPE,
                COLUMN_URI_NAME + " " + COLUMN_URI_TYPE,
                COLUMN_TIMESTAMP_NAME + " " + COLUMN_TIMESTAMP_TYPE,
                COLUMN_NAME_NAME + " " + COLUMN_NAME_TYPE,
                COLUMN_SIZE_NAME + " " + COLUMN_SIZE_TYPE,
                COLUMN_CREATED_DATE_NAME + " " + COLUMN_CREATED_DATE_TYPE,
                COLUMN_MODIFIED_DATE_NAME + " " + COLUMN_MODIFIED_DATE_TYPE,
                COLUMN_TYPE_NAME + " " + COLUMN_TYPE_TYPE,
                COLUMN_FAVORITE_NAME + " " + COLUMN_FAVORITE_TYPE,
                COLUMN_EXTERNAL_ID_NAME + " " + COLUMN_EXTERNAL_ID_TYPE,
                COLUMN_ROOT_NAME + " " + COLUMN_ROOT_TYPE,
                COLUMN_GOOGLE_DOCS_NAME + " " + COLUMN_GOOGLE_DOCS_TYPE,
                COLUMN_LOCATION_NAME + " " + COLUMN_LOCATION_TYPE
        };
    }


    /**
     * Flattens a CacheItem into a row for insert-or-replace. _id is left to the database, and ROOT
     * is put only when the item has a root URI, so root entries keep ROOT as NULL.
     */
    public static ContentValues getContentValues(CacheItem cacheItem) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_URI_NAME, cacheItem.getFileMetadata().getUri().toString());
        contentValues.put(COLUMN_TIMESTAMP_NAME, cacheItem.getTimestamp());

        contentValues.put(COLUMN_NAME_NAME, cacheItem.getFileMetadata().getName());

        contentValues.put(COLUMN_SIZE_NAME, cacheItem.getFileMetadata().getSize());

        contentValues.put(COLUMN_CREATED_DATE_NAME, cacheItem.getFileMetadata().getCreatedDate());

        contentValues.put(COLUMN_MODIFIED_DATE_NAME, cacheItem.getFileMetadata().getModifiedDate());

        contentValues.put(COLUMN_TYPE_NAME, cacheItem.getFileMetadata().getType().getValue());

        contentValues.put(COLUMN_FAVORITE_NAME, cacheItem.getFileMetadata().isFavorite() ? "1" : "0");

        contentValues.put(COLUMN_EXTERNAL_ID_NAME, cacheItem.getFileMetadata().getExternalId());

        contentValues.put(COLUMN_LOCATION_NAME, cacheItem.getFileMetadata().getLocation());

        contentValues.put(COLUMN_GOOGLE_DOCS_NAME, cacheItem.getFileMetadata().isGoogleDoc() ? "1" : "0");

        Uri rootUri = cacheItem.getRootUri();
        if (rootUri != null) {
            contentValues.put(COLUMN_ROOT_NAME, rootUri.toString());
        }

        return contentValues;
    }

    /**
     * Rebuilds a URI for a raw path whose scheme was missing or unknown. The scheme is internal
     * when the path starts with the inbuilt storage path, or external when it starts with the
     * microSD path, checked in that order; if neither matches, no scheme is set. The whole string
     * becomes the path, so a path under the inbuilt storage gets scheme internal, and
     * isPhoneStorage later returns true for it.
     */
    private static Uri getFixedUri(String getAsString) {
        Uri.Builder builder = new Uri.Builder();

        String internalStorage = BaseApp.getInstance().getRealStoragePathLibrary().getInbuiltStoragePath();
        String externalStorage = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();
        if (internalStorage != null && !internalStorage.isEmpty() && getAsString.startsWith(internalStorage)) {
            builder.scheme("internal");
        } else if
        (externalStorage != null && !externalStorage.isEmpty() && getAsString.startsWith(externalStorage)) {
            builder.scheme("external");
        }

        builder.path(getAsString);

        return builder.build();
    }

    /**
     * Builds metadata from a row in which any column may be missing. A URI with an empty path
     * becomes a FileRootMetadata built from uri and name alone. Otherwise each field falls back to
     * a default: size and dates to 0, type to MISC.
     */
    public static IFileMetadata getFileMetadata(ContentValues contentValues) {
        Uri uri = Uri.parse(contentValues.getAsString(COLUMN_URI_NAME));
        if (uri.getScheme() == null || !DataManager.getInstance().getAllSchemes().contains(uri.getScheme().toLowerCase())) {
            // unknown or missing scheme: rebuild the uri from the storage path
            uri = getFixedUri(contentValues.getAsString(COLUMN_URI_NAME));
        }
        String name = contentValues.getAsString(COLUMN_NAME_NAME);
        IFileMetadata fileMetadata;
        if (uri.getPath().isEmpty()) {
            fileMetadata = new FileRootMetadata(uri, name);
        } else {
            Long size = null;
            if (contentValues.containsKey(COLUMN_SIZE_NAME)) {
                size = contentValues.getAsLong(COLUMN_SIZE_NAME);

                String microSdPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();

                // A null or 0 size is retried from disk only on Huawei devices and only for paths
                // under the microSD storage path. If the file exists, File.length supplies the
                // real byte count; otherwise the size stays as read.
                if ((size == null || size == 0) && SystemUtils.isHuawei() && uri != null && BaseApp.getInstance() != null
                        && BaseApp.getInstance().getRealStoragePathLibrary() != null) {
                    String localMicroPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();
                    if (!TextUtils.isEmpty(localMicroPath) && uri.getPath().startsWith(localMicroPath)) {
                        File mFile = new File(uri.getPath());
                        if (mFile != null && mFile.exists()) {
                            size = mFile.length();
                        }
                    }
                }
            }
            // Covers both a missing SIZE key and a null returned by getAsLong.
            if (size == null) {
                size = 0L;
            }
            FileType fileType = FileType.MISC;
            // A stored FILETYPE wins. Otherwise the type is guessed from the extension of the last
            // path segment, and fromUriMimeType is consulted only when the row has no MIME value
            // and the extension left the type at MISC.
            if (contentValues.containsKey(COLUMN_TYPE_NAME))
                fileType = FileType.fromInt(contentValues.getAsInteger(COLUMN_TYPE_NAME));
            else {
                String extension = FilenameUtils.getExtension(uri.getLastPathSegment());
                if (!StringUtils.isEmpty(extension)) fileType = FileType.fromExtension(extension);

                String mimeType = contentValues.getAsString(COLUMN_MIME_TYPE_NAME);
                if (mimeType == null && fileType == FileType.MISC)
                    fileType = FileType.fromUriMimeType(uri, mimeType);
            }
            Long createdDate = null;
            if (contentValues.containsKey(COLUMN_CREATED_DATE_NAME))
                createdDate = contentValues.getAsLong(COLUMN_CREATED_DATE_NAME);

            if (createdDate == null) createdDate = 0L;

            Long modifiedDate = null;
            if (contentValues.containsKey(COLUMN_MODIFIED_DATE_NAME))
                modifiedDate = contentValues.getAsLong(COLUMN_MODIFIED_DATE_NAME);

            if (modifiedDate == null) modifiedDate = 0L;

            boolean isFavorite = false;
            // Both branches take the flag from DataManager.isFavorite(uri), so the stored FAVORITE
            // value is not read here, unlike in getCacheItem.
            if (contentValues.containsKey(COLUMN_FAVORITE_NAME)) {
                isFavorite = DataManager.getInstance().isFavorite(uri);
            } else {
                isFavorite = DataManager.getInstance().isFavorite(uri);
            }

            boolean isGoogleDoc = false;
            // Only an exact 1 marks a Google Docs entry; a missing key leaves the flag false.
            if (contentValues.containsKey(COLUMN_GOOGLE_DOCS_NAME)) {
                int columnValue = contentValues.getAsInteger(COLUMN_GOOGLE_DOCS_NAME);
                isGoogleDoc = columnValue == 1;
            }

            String externalId = null;
            if (contentValues.containsKey(COLUMN_EXTERNAL_ID_NAME))
                externalId = contentValues.getAsString(COLUMN_EXTERNAL_ID_NAME);

            // For the internal and external schemes, dates are multiplied by 1000, for example
            // 1500 becomes 1500000. Dates for other schemes keep their stored values.
            if (isPhoneStorage(uri)) {
                createdDate = createdDate * 1000;
                modifiedDate = modifiedDate * 1000;
            }

            // Takes the extension off the display name when the name contains the URI's extension,
            // except for folders and apps. This is a substring test; an extensionless URI
            // (fileExt "") leaves the name as it is.
            if (name != null && !Uri.EMPTY.equals(uri)) {
                // The extension is taken from the whole URI string. For example, a URI ending in
                // report.pdf with the name report.pdf gives fileExt pdf and the name report.
                String fileExt = FilenameUtils.getExtension(uri.toString());
                if (!fileExt.isEmpty() && name.contains(fileExt) && fileType != FileType.FOLDER && fileType != FileType.APPS) {
                    name = FilenameUtils.removeExtension(name);
                }
            }
            // Null when the LOCATION_NAME key is absent.
            String locationName = contentValues.getAsString(COLUMN_LOCATION_NAME);

            fileMetadata = new FileMetadata(
                    uri,
                    name,
                    size,
                    createdDate,
                    modifiedDate,
                    fileType,
                    isFavorite,
                    externalId, isGoogleDoc, locationName);
        }
        return fileMetadata;
    }

    /**
     * True only for the two schemes that getFixedUri assigns. A null scheme throws inside the try,
     * which is caught and yields false.
     */
    private static boolean isPhoneStorage(Uri currentFolderUri) {
        boolean isPhoneStorage = false;

        try {
            String str = currentFolderUri.getScheme();

            if (str.equalsIgnoreCase("internal") || str.equalsIgnoreCase("external"))
                isPhoneStorage = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPhoneStorage;
    }

    /**
     * Parses only _data, without the scheme repair that getFileMetadata applies.
     */
    public static Uri getUri(ContentValues contentValues) {
        return Uri.parse(contentValues.getAsString(COLUMN_URI_NAME));
    }

    /**
     * Strict reader for rows written by getContentValues. SIZE, FILETYPE and TIMESTAMP are always
     * unboxed directly, as are the dates and flags for non-root rows, so each must be present and
     * non-null. A NULL ROOT yields a FileRootMetadata with only uri and name. Dates are used as
     * stored, with no scaling.
     */
    public static CacheItem getCacheItem(ContentValues contentValues) {
        Uri uri = Uri.parse(contentValues.getAsString(COLUMN_URI_NAME));
        String name = contentValues.getAsString(COLUMN_NAME_NAME);
        long size = contentValues.getAsLong(COLUMN_SIZE_NAME);
        FileType type = FileType.fromInt(contentValues.getAsInteger(COLUMN_TYPE_NAME));
        long timeStamp = contentValues.getAsLong(COLUMN_TIMESTAMP_NAME);
        String rootUriString = contentValues.getAsString(COLUMN_ROOT_NAME);
        Uri rootUri = null;
        if (rootUriString != null) rootUri = Uri.parse(rootUriString);

        IFileMetadata fileMetadata;
        if (rootUri == null) {
            // it is a root metadata
            fileMetadata = new FileRootMetadata(uri, name);
        } else {
            long createdDate = contentValues.getAsLong(COLUMN_CREATED_DATE_NAME);
            long modifiedDate = contentValues.getAsLong(COLUMN_MODIFIED_DATE_NAME);
            boolean isFavorite = contentValues.getAsInteger(COLUMN_FAVORITE_NAME) == 1;
            String externalId = contentValues.getAsString(COLUMN_EXTERNAL_ID_NAME);
            boolean isGoogleDoc = contentValues.getAsInteger(COLUMN_GOOGLE_DOCS_NAME) == 1;
            String locationName = contentValues.getAsString(COLUMN_LOCATION_NAME);
            fileMetadata = new FileMetadata(
                    uri,
                    name,
                    size,
                    createdDate,
                    modifiedDate,
                    type,
                    isFavorite,
                    externalId, isGoogleDoc, locationName
            );
        }

        // The item gets the row's TIMESTAMP and the parsed root, which is null for root entries.
        CacheItem cacheItem = new CacheItem(fileMetadata, timeStamp, rootUri);

        return cacheItem;
    }
}
