/*
 * Maps shared-file metadata to and from rows of the FILES_SHARE_IT_METADATA table. It uses the
 * same row layout as FilesMetadataTable, adds sender, receiver and shared-date columns, and has no
 * location column. getContentValues flattens a ShareCacheItem into a row, and getCacheItem
 * rebuilds one from a row, with a NULL ROOT marking a root entry. The item's timestamp is written
 * to both TIMESTAMP and SHARED_DATE, and only SHARED_DATE is read back.
 */
package com.valtalix.mz.backend.cache.database;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ITable;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.ShareCacheItem;
import com.valtalix.mz.enums.FileType;

public class ShareFilesMetadataTable implements ITable {

    public static final String SHARE_IT_TABLE_NAME = "FILES_SHARE_IT_METADATA";

    // Define the Columns name and type
    public static final String COLUMN_ID_NAME = "_id";
    public static final String COLUMN_ID_TYPE = "INTEGER";

    public static final String COLUMN_URI_NAME = "_data";
    /**
     * Replace-on-conflict on _data means inserting a share for a URI that is already stored
     * overwrites the earlier record instead of adding another, so only one row is kept per URI.
     */
    public static final String COLUMN_URI_TYPE = "TEXT NOT NULL UNIQUE ON CONFLICT REPLACE";

    public static final String COLUMN_TIMESTAMP_NAME = "TIMESTAMP";
    public static final String COLUMN_TIMESTAMP_TYPE = "INTEGER";

    public static final String COLUMN_NAME_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    public static final String COLUMN_NAME_TYPE = "TEXT";

    public static final String COLUMN_SIZE_NAME = MediaStore.MediaColumns.SIZE;
    /**
     * Stored as TEXT; getCacheItem converts it back with getAsLong.
     */
    public static final String COLUMN_SIZE_TYPE = "TEXT";

    public static final String COLUMN_CREATED_DATE_NAME = MediaStore.MediaColumns.DATE_ADDED;
    public static final String COLUMN_CREATED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_SHARED_DATE_NAME = "SHARED_DATE";
    public static final String COLUMN_SHARED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_MODIFIED_DATE_NAME = MediaStore.MediaColumns.DATE_MODIFIED;
    public static final String COLUMN_MODIFIED_DATE_TYPE = "INTEGER";

    public static final String COLUMN_MIME_TYPE_NAME = MediaStore.MediaColumns.MIME_TYPE;

    public static final String COLUMN_TYPE_NAME = "FILETYPE";
    public static final String COLUMN_TYPE_TYPE = "TEXT";

    public static final String COLUMN_FAVORITE_NAME = "FAVORITE";
    public static final String COLUMN_FAVORITE_TYPE = "INTEGER DEFAULT 0";

    public static final String COLUMN_EXTERNAL_ID_NAME = "EXTERNAL_ID";
    public static final String COLUMN_EXTERNAL_ID_TYPE = "TEXT";

    public static final String COLUMN_ROOT_NAME = "ROOT";
    public static final String COLUMN_ROOT_TYPE = "TEXT";

    public static final String COLUMN_GOOGLE_DOCS_NAME = "GOOGLE_DOCS";
    public static final String COLUMN_GOOGLE_DOCS_TYPE = "INTEGER DEFAULT 0";

    /**
     * Sender and receiver names are copied from the ShareCacheItem as they are, and a null name is
     * stored as NULL.
     */
    public static final String COLUMN_SENDER_NAME = "SENDER_NAME";
    public static final String COLUMN_SENDER_TYPE = "TEXT";

    public static final String COLUMN_RECEIVER_NAME = "RECEIVER_NAME";
    public static final String COLUMN_RECEIVER_TYPE = "TEXT";


    private static ShareFilesMetadataTable mInstance;

    public static ShareFilesMetadataTable getInstance() {
        if (mInstance == null) mInstance = new ShareFilesMetadataTable();

        return mInstance;
    }

    @Override
    public String getName() {
        return SHARE_IT_TABLE_NAME;
    }

    @Override
    public String[] getPrimaryKeysDeclaration() {
        // One entry: _id with AUTOINCREMENT, as in the files table.
        return new String[]{
                COLUMN_ID_NAME + " AUTOINCREMENT"
        };
    }

    @Override
    public String[] getColumnsDeclaration() {
        // Declares the same columns as the files table except LOCATION_NAME, plus SENDER_NAME,
        // RECEIVER_NAME and SHARED_DATE.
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
                COLUMN_SENDER_NAME + " " + COLUMN_SENDER_TYPE,
                COLUMN_RECEIVER_NAME + " " + COLUMN_RECEIVER_TYPE,
                COLUMN_SHARED_DATE_NAME + " " + COLUMN_SHARED_DATE_TYPE
        };
    }


    /**
     * Unlike the files table, no location is written. ROOT is set only for items with a root URI,
     * which leaves it NULL for root entries.
     */
    public static ContentValues getContentValues(ShareCacheItem cacheItem) {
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

        contentValues.put(COLUMN_GOOGLE_DOCS_NAME, cacheItem.getFileMetadata().isGoogleDoc() ? "1" : "0");

        Uri rootUri = cacheItem.getRootUri();
        if (rootUri != null) {
            contentValues.put(COLUMN_ROOT_NAME, rootUri.toString());
        }
        contentValues.put(COLUMN_SENDER_NAME, cacheItem.getSenderName());

        contentValues.put(COLUMN_RECEIVER_NAME, cacheItem.getReceiverName());

        // The item's timestamp is copied into SHARED_DATE as well, and that is the column
        // getCacheItem reads back.
        contentValues.put(COLUMN_SHARED_DATE_NAME, cacheItem.getTimestamp());

        return contentValues;
    }

    /**
     * SIZE, FILETYPE and SHARED_DATE are unboxed directly, so they must be present and non-null;
     * for non-root rows the dates and flag columns must be too. A NULL ROOT yields a
     * FileRootMetadata built from uri and name.
     */
    public static ShareCacheItem getCacheItem(ContentValues contentValues) {
        Uri uri = Uri.parse(contentValues.getAsString(COLUMN_URI_NAME));
        String name = contentValues.getAsString(COLUMN_NAME_NAME);
        long size = contentValues.getAsLong(COLUMN_SIZE_NAME);
        FileType type = FileType.fromInt(contentValues.getAsInteger(COLUMN_TYPE_NAME));
        // Read from SHARED_DATE. Because getContentValues writes the same value to both columns,
        // the stored TIMESTAMP is not needed here.
        long timeStamp = contentValues.getAsLong(COLUMN_SHARED_DATE_NAME);
        String senderName = contentValues.getAsString(COLUMN_SENDER_NAME);
        String receiverName = contentValues.getAsString(COLUMN_RECEIVER_NAME);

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
            // This FileMetadata overload takes one more argument than the one used in
            // FilesMetadataTable. 0 is passed after modifiedDate, and the last argument gets null,
            // since this table has no location column.
            fileMetadata = new FileMetadata(
                    uri,
                    name,
                    size,
                    createdDate,
                    modifiedDate,
                    0,
                    type,
                    isFavorite,
                    externalId, isGoogleDoc, null
            );
        }

        // Sender and receiver come from their own columns, and rootUri stays null for root
        // entries.
        ShareCacheItem cacheItem = new ShareCacheItem(fileMetadata, senderName, receiverName, timeStamp, rootUri);

        return cacheItem;
    }

}
