/*
 * Describes a backup to prepare, either by file types or by social media sources, together with
 * its backup type. Each constructor fills one list and sets the other to null.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.util.ArrayList;
import java.util.List;

public class PrepareBackupTransferDialog {

    private final List<FileType> mFileTypeList;
    private final BackupType mBackupType;
    private final List<SocialMediaMemorySource> mSocialMediaTypeList;

    /**
     * The social media list stays null on this path, so callers must check which getter returns
     * data.
     */
    public PrepareBackupTransferDialog(List<FileType> fileTypeList, BackupType backupType) {
        mFileTypeList = fileTypeList;
        mSocialMediaTypeList = null;
        this.mBackupType = backupType;
    }

    public List<FileType> getFileTypeList() {
        return mFileTypeList;
    }

    /**
     * The parameter is ArrayList rather than List so that this overload differs from the
     * List<FileType> one after generic erasure.
     */
    public PrepareBackupTransferDialog(ArrayList<SocialMediaMemorySource> fileTypeList, BackupType backupType) {
        mSocialMediaTypeList = fileTypeList;
        mFileTypeList = null;
        this.mBackupType = backupType;
    }

    public List<SocialMediaMemorySource> getSocialMediaTypeList() {
        return mSocialMediaTypeList;
    }

    public BackupType getBackupType() {
        return mBackupType;
    }
}
