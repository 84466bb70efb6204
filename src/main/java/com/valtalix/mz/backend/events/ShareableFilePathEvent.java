/*
 * Event pairing a file's metadata with an android Uri, plus the identifier. It has the same fields
 * as UsableFilePathEvent but is a distinct type.
 */
package com.valtalix.mz.backend.events;

import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class ShareableFilePathEvent extends BaseEvent{

    private final IFileMetadata mFileMetadata;
    private final Uri mUri;

    public ShareableFilePathEvent(String id, IFileMetadata fileMetadata, Uri uri) {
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
