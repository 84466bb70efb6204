/*
 * Carries backup or restore progress in the same form as the file-type progress event, but the
 * progress map is keyed by social media source.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.util.HashMap;

public class SocialMediaBackupRestoreFileTransferManagerUpdatedEvent {

    private final int mOverallProgress;
    /**
     * The map is kept as the same instance, not a copy, so the sender's later updates show
     * through.
     */
    private final HashMap<SocialMediaMemorySource, Integer> mFileTypeMapProgress;

    public SocialMediaBackupRestoreFileTransferManagerUpdatedEvent(int overallProgress, HashMap<SocialMediaMemorySource, Integer> fileTypeMapProgress){
        mOverallProgress = overallProgress;
        mFileTypeMapProgress = fileTypeMapProgress;
    }

    public int getOverallProgress() {
        return mOverallProgress;
    }

    public HashMap<SocialMediaMemorySource, Integer> getFileTypeMapProgress() {
        return mFileTypeMapProgress;
    }

    /**
     * A source missing from the map reports 0. For example, a map with only one source gives 0 for
     * every other source.
     */
    public int getProgress(SocialMediaMemorySource fileType) {
        return mFileTypeMapProgress.containsKey(fileType) ? mFileTypeMapProgress.get(fileType) : 0;
    }
}
