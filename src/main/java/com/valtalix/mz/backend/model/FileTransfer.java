/*
 * Immutable snapshot of one file's transfer: its metadata, status and byte counts, plus a
 * percentage worked out once in the constructor and capped when read.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileTransferStatus;

import timber.log.Timber;

public class FileTransfer {
    private final long mTransferredBytes;
    private final long mTotalBytes;
    private final IFileMetadata mFileMetadata;
    private final FileTransferStatus mStatus;
    private final int mProgress;


    public FileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // Both byte counts are 0, which stores a progress of 0 (NaN cast to int).
        this(fileMetadata, status, 0, 0);
    }

    public FileTransfer(IFileMetadata fileMetadata, FileTransferStatus status, long transferredBytes, long totalBytes) {
        this.mFileMetadata = fileMetadata;
        this.mStatus = status;
        this.mTransferredBytes = transferredBytes;
        this.mTotalBytes = totalBytes;
        // Computed in floating point and truncated; 512 of 2048 bytes gives 0.25 * 100 = 25. With
        // totalBytes 0, a nonzero transferred count gives infinity, which is cast to
        // Integer.MAX_VALUE.
        mProgress = (int) (((transferredBytes * 1.0) / totalBytes) * 100);
    }


    public IFileMetadata getFileMetadata() {
        return mFileMetadata;
    }

    public FileTransferStatus getStatus() {
        return mStatus;
    }

    public long getTransferredBytes() {
        return mTransferredBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public int getProgress() {
        // Even a finished transfer of 2048 of 2048 bytes therefore reports 99.
        return mProgress >= 100 ? 99 : mProgress; //show at most 99% at all times
    }


    public void printDebug() {
        Timber.d("%s %s %d of %d bytes", mFileMetadata.getUri(), mStatus, mTransferredBytes, mTotalBytes);
    }
}
