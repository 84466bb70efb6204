/*
 * Event carrying an identifier and a list of file metadata. The list reference is stored and
 * returned as given, so a change made to it by either side is visible to the other.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class FetchedBackupMapperFilesEvent extends BaseEvent {
    private final List<IFileMetadata> mFileMetadataList;

    public FetchedBackupMapperFilesEvent(String id,
            List<IFileMetadata> fileMetadataList) {
        super(id);
        this.mFileMetadataList = fileMetadataList;
    }

    public List<IFileMetadata> getFileMetadataList() {
        return mFileMetadataList;
    }
}
