/*
 * Event carrying an identifier and the social media backup metadata holder, which groups the root
 * and per-platform file metadata.
 */
package com.valtalix.mz.backend.events;

public class SocialMediaSetupBackupFoldersEvent extends BaseEvent {

    private final SocialMediaBackupFileMetadata mBackupFileMetadata;

    public SocialMediaSetupBackupFoldersEvent(String id,
            SocialMediaBackupFileMetadata backupFileMetadata) {
        super(id);
        mBackupFileMetadata = backupFileMetadata;
    }

    public SocialMediaBackupFileMetadata getBackupFileMetadata() {
        return mBackupFileMetadata;
    }
}
