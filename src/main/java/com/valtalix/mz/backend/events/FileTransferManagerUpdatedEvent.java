/*
 * Immutable event carrying an operation id, a map of file transfers keyed by file metadata, and
 * one file metadata entry; the constructor stores each argument as given and the getters return
 * those same references.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;

import java.util.LinkedHashMap;

public class FileTransferManagerUpdatedEvent {

    private final LinkedHashMap<IFileMetadata, FileTransfer> mTransfers;

    private final String mOperationId;

    private final IFileMetadata fileMetadata;


    public FileTransferManagerUpdatedEvent(String operationId, LinkedHashMap<IFileMetadata, FileTransfer> transfer, IFileMetadata fileMetadata) {
        mOperationId = operationId;
        // The map is stored without copying, so the sender and every reader of getTransfers share
        // one instance.
        mTransfers = transfer;
        this.fileMetadata = fileMetadata;
    }

    public LinkedHashMap<IFileMetadata, FileTransfer> getTransfers() {
        return mTransfers;
    }

    public String getOperationId() {
        return mOperationId;
    }

    public IFileMetadata getFileMetadata() {
        return fileMetadata;
    }
}
