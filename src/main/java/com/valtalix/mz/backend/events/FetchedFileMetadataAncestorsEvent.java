/*
 * Carries a list of file metadata entries under a token. The list is stored and returned as the
 * same instance, without copying.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class FetchedFileMetadataAncestorsEvent extends BaseEvent {
    private final List<IFileMetadata> mFileMetadataList;

    public FetchedFileMetadataAncestorsEvent(String token, List<IFileMetadata> fileMetadataList) {
        super(token);
        this.mFileMetadataList = fileMetadataList;
    }

    public List<IFileMetadata> getFileMetadataList() {
        return mFileMetadataList;
    }
}
