package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.Handler;

import com.valtalix.mz.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.util.StoragePathConverter;

import java.util.List;

/**
 * The cloud managers that are missing from the sources (Box, SugarSync, Google Docs), written from
 * their callers so that the oldest generation compiles as one whole: until the old clouds' part
 * (O2) gives each its service's work, such a manager holds no account and every request fails.
 */
public abstract class NoAccountCloudManager extends AbstractCloudManager {

    @Override
    public void login(CloudLoginDialog loginDialog, String userName, String password, int memoryType, Context context) {
    }

    @Override
    public int renewAuthenticate(Context context, boolean bLogout) {
        return -1;
    }

    @Override
    public int authenticate(Context context, CloudAuthEntity userCredential) {
        return -1;
    }

    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity credential) {
        return false;
    }

    @Override
    public CloudAuthEntity getAuthKeys(Context utility) {
        return new CloudAuthEntity();
    }

    @Override
    public String[] getKeys(Context context) {
        return new String[2];
    }

    @Override
    public void clearPreference(Context context) {
    }

    @Override
    public boolean addService(Context context) {
        return false;
    }

    @Override
    public void setCloudFolderHash(Context context, String folder_hash) {
    }

    @Override
    public String getCloudFolderHash(Context context) {
        return null;
    }

    @Override
    public int getScanStatus(Context context) {
        return -99;
    }

    @Override
    public boolean storeScanStatus(Context context, int status) {
        return false;
    }

    @Override
    public int isRequireScanning(Context context) {
        return -1;
    }

    @Override
    public String getOtgDownloadFolder() {
        return null;
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity downloadFile, Context context, Handler handler, boolean bBackup, boolean bRetry, MediaScanner argScanner) {
        return null;
    }

    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity file, Context context, Handler handler, boolean bOverwrite, boolean bBackup, MediaScanner argScanner) {
        return null;
    }

    @Override
    public MetadataEntity getFileFromCloudContacts(MetadataEntity file, Context context, Handler handler, boolean bOverwrite, boolean bBackup, MediaScanner argScanner) {
        return null;
    }

    @Override
    public MetadataEntity getBackupMetadata(Context context, int type) {
        return null;
    }

    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList, StoragePathConverter mPathConverter, MediaScanner mMediaScanner, Handler restoreHandler) {
        return -1;
    }

    @Override
    public boolean deleteFile(MetadataEntity file, Context context) {
        return false;
    }

    @Override
    public boolean deleteFolder(MetadataEntity folder, Context context) {
        return false;
    }

    @Override
    public MetadataEntity uploadToCloud(MetadataEntity uploadFile, Context context, Handler handler) {
        return null;
    }

    @Override
    public void getUserInfo(Context context) {
    }
}
