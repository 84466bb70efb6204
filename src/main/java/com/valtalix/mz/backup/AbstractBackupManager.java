/*
 * Uploads local files to a cloud store chosen by memory type, and skips files the last backup
 * already holds unchanged. The constructor loads the cloud manager and the restore candidates from
 * the last backup's metadata document, but only for a non-null context and a memory type of 2 or
 * more. isExistFile matches a file against those candidates. backupFile uses that match to choose
 * between skipping, reporting failure or uploading with retries. cancel sets the stop flag and
 * passes cancellation on to the cloud manager, and restores are handed straight to that manager.
 */
package com.valtalix.mz.backup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.cloud.CloudManagerFactory;
import com.valtalix.mz.cloud.ICloudManager;
import com.valtalix.mz.service.MMMBackupService;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public abstract class AbstractBackupManager {
    private static final String TAG = AbstractBackupManager.class.getSimpleName();
    /**
     * Last backup's metadata; stays null for memory types below 2 or when no document is returned.
     */
    protected Document mMetadataDoc;
    protected ICloudManager mCloudManager;
    protected Context mContext;
    protected int mServiceMode;
    public int mMemoryType;
    /**
     * Entry elements under /backupResult/restoreCandidates; each must have restorePath,
     * updateDate, size and uniqueValue children, or isExistFile fails with -1.
     */
    protected List<Element> mBackupList;
    protected String mBackupPath;
    /**
     * Set by cancel; the retry loop in backupFile checks MMMBackupService.bStopBackup instead of
     * this field.
     */
    protected boolean bStopBackup;
    protected Handler mRestoreHandler = null;
    protected MmmSettingsManager mManager = null;
    protected StoragePathConverter mPathConverter;

    protected AbstractBackupManager(Context context, int memoryType, int serviceMode) {
        mContext = context;
        mMemoryType = memoryType;
        mServiceMode = serviceMode;
        mManager = MmmSettingsManager.getInstance();

        // For lower memory types mCloudManager and mBackupList stay null, so isExistFile returns
        // code 1 for every path.
        if (context != null && memoryType >= 2) {
            mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
            mMetadataDoc = BackupFilesMetadata.getCloudLastBackupDocument(context, memoryType, serviceMode);
            if (mMetadataDoc != null) {
                mBackupList = mMetadataDoc.selectNodes("/backupResult/restoreCandidates/entry");
            }
        }
        bStopBackup = false;
        // Clears any cancel flag left on the cloud manager before this manager starts work.
        if (mCloudManager != null) {
            mCloudManager.setProcessCancel(false);
        }

        // The converter must be initialized before encodeApcpPath is used in isExistFile and
        // backupFile.
        mPathConverter = StoragePathConverter.getInstance();
        mPathConverter.initialize();
    }

    public Document getMetadatDocument() {
        return mMetadataDoc;
    }

    /**
     * Returns an entity whose code is 1 when no candidate matches or no list exists, 2 when a
     * candidate matches with the same modified time and size, 3 when it matches but either
     * differs, and -1 on any exception. Example: entry updateDate 1000 and size 50 against a file
     * with lastModified 1000 and length 60 gives 3.
     */
    protected MetadataEntity isExistFile(String localPath) {
        MetadataEntity ret = new MetadataEntity();
        if (mBackupList == null) {
            ret.setReturnCode(1);
            return ret;
        }
        try {
            File file = new File(localPath);

            // Candidates store encoded paths, so the raw local path would never match.
            String path = mPathConverter.encodeApcpPath(localPath);

            // Stays 1 when the loop finds no matching restorePath.
            ret.setReturnCode(1);
            Node dupPathNode;
            Node updateDateNode;
            Node sizeNode;
            Node dupValueNode;
            for (Element candidate : mBackupList) {
                dupPathNode = candidate.selectSingleNode("restorePath");
                updateDateNode = candidate.selectSingleNode("updateDate");
                sizeNode = candidate.selectSingleNode("size");
                dupValueNode = candidate.selectSingleNode("uniqueValue");

                // The first matching entry wins because of the break below; later duplicates are
                // ignored.
                if (dupPathNode.getText().equals(path)) {
                    long backupLasetModified = Long.parseLong(updateDateNode.getText());
                    long backupSize = Long.parseLong(sizeNode.getText());
                    // File.lastModified and length return 0 for a missing file, so a missing file
                    // gives 3 unless the entry also stores 0 and 0.
                    if (backupLasetModified == file.lastModified() && backupSize == file.length()) {
                        ret.setReturnCode(2);
                    } else {
                        ret.setReturnCode(3);
                    }
                    ret.setUniqueValue(dupValueNode.getText());
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            ret.setReturnCode(-1);
        }
        return ret;
    }

    public void cancel() {
        bStopBackup = true;
        if (mCloudManager != null) {
            mCloudManager.setProcessCancel(true);
        }
    }

    /**
     * Needs a cloud manager, which exists only for memory types 2 and up.
     */
    public int restoreFileFromCloud(List<MetadataEntity> list, MediaScanner scanner, Handler handler) {
        return mCloudManager.restoreFileFromCloud(mContext, list, mPathConverter, scanner, handler);
    }

    public void setRestoreHandler(Handler handler) {
        mRestoreHandler = handler;
        if (mCloudManager != null) {
            mCloudManager.setRestoreHandler(handler);
        }
    }

    public ICloudManager getCloudManager() {
        return mCloudManager;
    }

    /**
     * Returns upItem or the cloud manager's result, carrying a status code. It returns null if an
     * exception is thrown before any result is assigned.
     */
    public MetadataEntity backupFile(MetadataEntity upItem, boolean isOverwrite, Handler handler) {
        MetadataEntity result = null;
        try {
            String localFile = upItem.getLocalFilePath();
            String localXmlFile = BackupFilesMetadata.getXmlFilePath(mContext, mMemoryType, 1);
            Log.e("devlog1", "backupFile localPath = " + localFile);
            Log.e("devlog1", "backupFile metadataXml = " + localXmlFile);
            // The metadata XML and the contact and message exports in the cache directory keep
            // their plain path; every other file gets an encoded converted path.
            if (!(localFile.equals(localXmlFile)
                    || localFile.equals(mContext.getCacheDir() + File.separator + "contact_backup.vcf")
                    || localFile.equals(
                            mContext.getCacheDir() + File.separator + "message_backup.xml"))) {
                String localPath = mPathConverter.encodeApcpPath(localFile);
                upItem.setConvertedFilePath(localPath);
                Log.e("devlog1", "backupFile encodePath = " + localPath);
            }

            int retVal;
            int retry_count = 0;
            MetadataEntity existFile = null;

            upItem.setBackupToCloud(true);
            upItem.setCloudFilePath(mBackupPath);

            // Overwrite skips the lookup and acts as if no entry were found, so the file is always
            // uploaded.
            if (isOverwrite) {
                retVal = 1;
                Log.e("devlog1", "backupFile 3");
            } else {
                existFile = isExistFile(localFile);
                retVal = existFile.getReturnCode();
                Log.e("devlog1", "backupFile 4");
            }

            // A lookup failure is returned at once, with no upload.
            if (retVal == -1) {
                result = upItem;
                result.setReturnCode(retVal);
                Log.e("devlog1", "backupFile STATUS_FAIL");
            } else if (retVal != 2) {
                Log.e("devlog1", "backupFile 7");
                boolean status = false;
                while (!status) {
                    // memory type 14 skips the network-setting check
                    if (mMemoryType != 14 && !mManager.isAvailableNetworkBySettings(mContext)) {
                        result = upItem;
                        result.setReturnCode(-999);
                        Log.e("devlog1", "Network is not available by Setting");
                        break;
                    }
                    Log.e("devlog1", "backupFile 8");
                    result = mCloudManager.uploadToCloud(upItem, mContext, handler);
                    int status_code = result.getReturnCode();
                    retry_count++;
                    // retry only on failures not listed as final
                    if (retry_count < 20 && status_code <= 0 && status_code != -3 && status_code != -14
                            && status_code != -400
                            && status_code != -16
                            && status_code != -12
                            && status_code != -600
                            && !MMMBackupService.bStopBackup) {
                        Log.e("devlog1", "Retry upload as server unavailable: " + status_code);
                        Thread.sleep(10 * 1000);
                    } else {
                        status = true;
                    }
                }
                // The cloud manager's result may be a different object, so the file type is copied
                // onto it.
                result.setFileType(upItem.getFileType());
                // A successful upload over a changed file is reported as 3 rather than the
                // manager's positive code.
                if (retVal == 3 && result.getReturnCode() > 0) {
                    result.setReturnCode(3);
                    Log.e("devlog1", "backupFile STATUS_OVERWRITE_EXIST_FILE");
                }
            } else {
                // Unchanged file: no upload; the stored unique value from the matching entry is
                // reused.
                result = upItem;
                result.setUniqueValue(existFile.getUniqueValue());
                result.setReturnCode(retVal);
                Log.e("devlog1", "backupFile STATUS_ALREADY_EXIST_FILE");
            }

            // These are set on upItem, which may differ from the returned result after an upload.
            File file = new File(localFile);
            upItem.setModifiedDate(file.lastModified());
            upItem.setFileSize(file.length());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // Restores the interrupt flag cleared by Thread.sleep; result keeps whatever the last
            // attempt assigned.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        }

        return result;
    }
}
