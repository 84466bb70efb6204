/*
 * Carries a list of IFileMetadata. The reference is stored as given, not copied, so later changes
 * by the caller show through getFileMetadataList.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class ShareTransferManagerEvent {
    private final List<IFileMetadata> fileMetadataList;

    public ShareTransferManagerEvent(List<IFileMetadata> fileMetadataList){

        this.fileMetadataList = fileMetadataList;
    }

    public List<IFileMetadata> getFileMetadataList() {
        return fileMetadataList;
    }
}
