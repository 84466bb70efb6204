/*
 * Event pairing file metadata with an android Uri and an identifier, all fixed at construction. It
 * has the same fields as ShareableFilePathEvent but is a separate type.
 */
package com.valtalix.mz.backend.events;

import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class UsableFilePathEvent extends BaseEvent{
    private final IFileMetadata mFileMetadata;
    private final Uri mUri;

    public UsableFilePathEvent(String id, IFileMetadata fileMetadata, Uri uri) {
        super(id);
        mFileMetadata = fileMetadata;
        mUri = uri;
    }

    public IFileMetadata getFileMetadata() {
        return mFileMetadata;
    }

    public Uri getUri() {
        return mUri;
    }
}
