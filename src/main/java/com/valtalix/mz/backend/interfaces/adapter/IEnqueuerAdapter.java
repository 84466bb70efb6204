package com.valtalix.mz.backend.interfaces.adapter;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileTransferStatus;

/**
 * The interface Enqueuer adapter.
 */
public interface IEnqueuerAdapter {

    /**
     * Enqueue number of files.
     *
     * @param ifileMetadata the IFileMetadata
     * @return the number of files
     */
    public int enqueueNumberOfFiles(IFileMetadata ifileMetadata);

    /**
     * Enqueue files transfer status.
     *
     * @param ifileMetadata the IFileMetadata
     * @param fileTransferStatus the file transfer status
     */
    public void enqueueFilesTransferStatus(IFileMetadata ifileMetadata, FileTransferStatus fileTransferStatus);
}
