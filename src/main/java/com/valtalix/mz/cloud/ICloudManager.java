/*
 * Declares what each cloud storage backend must provide: login and key storage, service
 * registration and scan state, thumbnail caching, backup and restore transfers, deletion,
 * cancellation and usage figures. The web login task gets an implementation from
 * CloudManagerFactory by memory type. It calls authenticate, then addService, and calls
 * clearPreference if addService fails.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.Handler;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.util.StoragePathConverter;

import java.util.List;

public interface ICloudManager {

    //authentication
    public void login(CloudLoginDialog loginDialog, String userName, String password, int memoryType, Context context);

    /**
     * Reports whether this backend signs in through a web page and not with a user name and
     * password.
     */
    public boolean isWebLogin();

    public int renewAuthenticate(Context context, boolean bLogout);

    /**
     * The web login task treats a return of 1 as success and shows its own messages for the other
     * codes it knows.
     */
    public int authenticate(Context context, CloudAuthEntity userCredential);

    public boolean storeAuthKeys(Context context, CloudAuthEntity credential);

    public CloudAuthEntity getAuthKeys(Context context);

    public String[] getKeys(Context context);

    public boolean logout(Context context);

    public void clearPreference(Context context);

    //service
    public boolean addService(Context context);

    public boolean isAddedService(Context context);

    public void setCloudFolderHash(Context context, String folder_hash);

    public String getCloudFolderHash(Context context);

    public int getScanStatus(Context context);

    public boolean storeScanStatus(Context context, int status);

    public int isRequireScanning(Context context);

    public int getCloudType();

    //thumbnail
    public boolean cacheThumbnail(Context context, ThumbnailEntity thumbnail);

    public String getOtgDownloadFolder();

    //backup & restore
    public String getStreamingUrl(Context context, MetadataEntity entity);

    /**
     * The Handler and MediaScanner are passed through so that the implementation can report
     * progress and register downloaded files.
     */
    public MetadataEntity copyFileToInternal(MetadataEntity downloadFile, Context context, Handler handler, boolean bBackup, boolean bRetry, MediaScanner argScanner);

    public MetadataEntity uploadToCloud(MetadataEntity uploadFile, Context context);

    public MetadataEntity uploadToCloud(MetadataEntity uploadFile, Context context, Handler handler);

    public MetadataEntity getFileFromCloud(MetadataEntity file, Context context, Handler handler, boolean bOverwrite, boolean bBackup, MediaScanner argScanner);

    public MetadataEntity getFileFromCloudContacts(MetadataEntity file, Context context, Handler handler, boolean bOverwrite, boolean bBackup, MediaScanner argScanner);

    public MetadataEntity getBackupMetadata(Context context, int type);

    public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList, StoragePathConverter mPathConverter, MediaScanner mMediaScanner, Handler restoreHandler);

    public void setRestoreHandler(Handler mRestoreHandler);

    //delete
    public boolean deleteFile(MetadataEntity file, Context context);

    public boolean deleteFolder(MetadataEntity folder, Context context);

    //cancel
    public void setProcessCancel(boolean bCancel);

    //usage
    public long getUsageSize(Context context);

    public long getTotalStorageSize(Context context);

    public long getMaxUploadSizeAFile();
}
