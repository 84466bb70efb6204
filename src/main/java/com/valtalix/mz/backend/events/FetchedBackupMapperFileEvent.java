/*
 * Delivers a file's metadata together with a database cursor under a token.
 */
package com.valtalix.mz.backend.events;

import android.database.Cursor;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class FetchedBackupMapperFileEvent extends BaseEvent{

    private final IFileMetadata mFileMetadata;
    /**
     * The cursor is stored as passed in, and nothing in this class closes it.
     */
    private final Cursor mCursor;

    public FetchedBackupMapperFileEvent(String token, IFileMetadata fileMetadata, Cursor cursor) {
        super(token);
        this.mFileMetadata = fileMetadata;
        this.mCursor = cursor;
    }

    public IFileMetadata getFileMetadata() {
        return mFileMetadata;
    }

    public Cursor getCursor() {
        return mCursor;
    }

}
