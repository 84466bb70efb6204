/*
 * Reports the metadata of deleted files under a token. The list is stored and returned as the same
 * instance, without copying.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class DeletedFileEvent extends BaseEvent {

    private List<IFileMetadata> mDeletedFileMetadataList;

    public DeletedFileEvent(String token, List<IFileMetadata> deletedFileMetadataList) {
        super(token);
        mDeletedFileMetadataList = deletedFileMetadataList;
    }

    public List<IFileMetadata> getDeletedFileMetadataList() {
        return mDeletedFileMetadataList;
    }
}
