/*
 * Event carrying an identifier and a backup file metadata object. The social media counterpart
 * carries a SocialMediaBackupFileMetadata instead.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.BackupFileMetadata;

public class SetupBackupFoldersEvent extends BaseEvent{

    private final BackupFileMetadata mBackupFileMetadata;

    public SetupBackupFoldersEvent(String id, BackupFileMetadata backupFileMetadata) {
        super(id);
        mBackupFileMetadata = backupFileMetadata;
    }

    public BackupFileMetadata getBackupFileMetadata() {
        return mBackupFileMetadata;
    }
}
