/*
 * Carries a snapshot of backup or restore transfer progress: one overall value plus a progress
 * value for each file type.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.FileType;

import java.util.HashMap;

public class BackupRestoreFileTransferManagerUpdatedEvent {

    private final int mOverallProgress;
    private final HashMap<FileType, Integer> mFileTypeMapProgress;

    public BackupRestoreFileTransferManagerUpdatedEvent(int overallProgress, HashMap<FileType, Integer> fileTypeMapProgress){
        mOverallProgress = overallProgress;
        // The map is kept as the same instance, not a copy, so the sender's later changes show
        // through.
        mFileTypeMapProgress = fileTypeMapProgress;
    }

    public int getOverallProgress() {
        return mOverallProgress;
    }

    public HashMap<FileType, Integer> getFileTypeMapProgress() {
        return mFileTypeMapProgress;
    }

    /**
     * A type missing from the map reports 0, so a map holding one type gives 0 for every other
     * type.
     */
    public int getProgress(FileType fileType){
        return mFileTypeMapProgress.containsKey(fileType) ? mFileTypeMapProgress.get(fileType) : 0;
    }
}
