/*
 * Pairs one IFileMetadata with a FileTransfer, both fixed at construction. The constructor takes
 * the metadata first. Neither argument is checked, so either may be null when read back.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;

public class ShareTransferManagerUpdatedEvent {
    private final IFileMetadata fileMetadata;
    private final FileTransfer mTransfer;

    public ShareTransferManagerUpdatedEvent(IFileMetadata fileMetadata, FileTransfer transfer){

        this.fileMetadata = fileMetadata;
        mTransfer = transfer;
    }

    public FileTransfer getTransfer() {
        return mTransfer;
    }

    public IFileMetadata getFileMetaData() {
        return fileMetadata;
    }
}
