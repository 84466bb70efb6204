/*
 * Lets a storage root whose path is kept in the default shared preferences act as a cloud backend.
 * Uploads copy local files onto it under a MemoryZone folder, downloads copy its files to local
 * storage, and deletes remove entries recursively. A scan walks the tree into one of two lists and
 * sums the recorded file lengths into mCurrentHash, which is compared with a stored hash to decide
 * whether a rescan is needed. The static OTG_PATH is shared by every path computation. It must be
 * loaded by assertOtgPath first: some methods load it lazily, but the download, hash and scan
 * paths do not. Thumbnails for audio, image, video and package files are written as JPEG files.
 */
package com.valtalix.mz.otg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.ThumbnailCache;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.backup.BackupManager;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.util.StoragePathConverter;
import com.valtalix.mz.webdav.MetaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the AbstractCloudManager contract with plain file operations on the root at OTG_PATH.
 * authenticate and renewAuthenticate return 1 unconditionally, storeAuthKeys returns false, and
 * login does nothing.
 */
public class OtgManager extends AbstractCloudManager {

    private static final String TAG = OtgManager.class.getSimpleName();

    /**
     * Target edge length in pixels for image thumbnails. getThumbnailForImage keeps doubling its
     * sample size while both halved dimensions stay at or above this value.
     */
    private static final int THUMBNAIL_SIZE = 72;

    /**
     * Lazily created by getInstance and set back to null by logout, so the next getInstance call
     * builds a fresh instance with new lists.
     */
    private static OtgManager mCloudManager = null;

    /**
     * Preference keys used by this class. The string values are the stored keys, so changing one
     * would leave values saved under the old key unreadable.
     */
    public final static String OTG_PREFS_FOLDER_HASH = "otg_prefs_folder_hash";
    public final static String OTG_PATH_STRING = "otg_path_string";
    public static final String OTG_PREF_SCAN_STATUS = "otg_pref_scan_stauts";
    /**
     * Folder name under user storage that receives downloads when a request carries no local path.
     * getOtgDownloadFolder also returns it.
     */
    public static final String OTG_FOLDER = "myOtg";

    /**
     * Tolerance used by isRequireScanning: a stored hash that differs from the current one by
     * exactly this amount, in either direction, still counts as unchanged.
     */
    private long FOLDER_SIZE = 4096;

    /**
     * Root of the drive, or null until assertOtgPath runs or after logout. Paths are built by
     * plain string concatenation onto it.
     */
    public static String OTG_PATH = null;

    /**
     * Count of non-directory entries added by recursiveScan. isRequireScanning and clearPreference
     * reset it, but processDirectory does not, so its return value includes any entries counted
     * since the last reset.
     */
    public static int mfileCount = 0;
    /**
     * files is filled by copy scans and tempfiles by non-copy scans, which feed the hash.
     * clearPreference sets both to null, and processDirectory replaces them with new lists.
     */
    public ArrayList<MetaData> files = new ArrayList<MetaData>();
    private ArrayList<MetaData> tempfiles = new ArrayList<MetaData>();

    /**
     * Running sum of entry lengths built by generateCurrentHash. That method only adds to it, so
     * callers must zero it before each computation, as isRequireScanning does.
     */
    private long mCurrentHash;

    /**
     * Returns the shared instance and creates it on first use or after logout.
     */
    public static OtgManager getInstance() {
        if (mCloudManager == null) {
            mCloudManager = new OtgManager();
        }
        return mCloudManager;
    }

    /**
     * Copies the stored path into OTG_PATH. If nothing is stored, OTG_PATH becomes null.
     */
    public static void assertOtgPath(Context context){
        OTG_PATH = getOtgPath(context);
    }

    @Override
    public void setCloudFolderHash(Context context, String foldershash) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(OTG_PREFS_FOLDER_HASH, foldershash);
        prefsEditor.commit();

    }

    /**
     * Returns null when no path has been stored under OTG_PATH_STRING.
     */
    public static String getOtgPath(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return mPrefs.getString(OTG_PATH_STRING, null);
    }

    /**
     * Returns the static field as it is, without reloading it from preferences.
     */
    public String getPath() {
        return OTG_PATH;
    }

    @Override
    public String getCloudFolderHash(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String hash = mPrefs.getString(OTG_PREFS_FOLDER_HASH, null);
        return hash;
    }

    @Override
    public boolean storeScanStatus(Context context, int status) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.putInt(OTG_PREF_SCAN_STATUS, status);
        return prefsEditor.commit();
    }

    @Override
    public void clearPreference(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.remove(OTG_PREFS_FOLDER_HASH);
        prefsEditor.commit();
        if (files != null) {
            files.clear();
            files = null;
            mfileCount = 0;
        }
        if (tempfiles != null) {
            tempfiles.clear();
            tempfiles = null;
        }
    }

    @Override
    public String[] getKeys(Context context) {
        return null;
    }

    @Override
    public void login(CloudLoginDialog mLoginDialog, String usertext, String passwordtext, int notificationmode, Context context) {

    }

    @Override
    public int renewAuthenticate(Context context,boolean backup) {
        return 1;
    }

    @Override
    public CloudAuthEntity getAuthKeys(Context context) {
        CloudAuthEntity authEntity = new CloudAuthEntity();
        return authEntity;
    }

    @Override
    public boolean addService(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString("mmm_prefs_cloud_service_name", "USBOTG");
        return prefsEditor.commit();
    }

    @Override
    public int getScanStatus(Context context) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int status = mPrefs.getInt(OTG_PREF_SCAN_STATUS, -99);
        return status;
    }

    @Override
    public int getCloudType() {
        return 14;
    }

    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity mCloudAuthEntity) {
        return false;
    }

    @Override
    public int authenticate(Context context, CloudAuthEntity mCloudAuthEntity) {
        return 1;
    }

    @Override
    public int isRequireScanning(Context context) {
        int result = 1;
        mfileCount = 0;
        try {
            processDirectory(false);
            mCurrentHash = 0;
            generateCurrentHash(tempfiles);
            String storeHash = getCloudFolderHash(context);
            Log.i(TAG, "mCurrentHash = " + mCurrentHash);
            Log.i(TAG, "storeHash = " + storeHash);
            if (storeHash != null) {
                // A stored string that is not a number throws here and leaves result at 1.
                // Example: stored "10240" and current 14336 gives 10240 == 14336 - 4096, so the
                // drive is treated as unchanged and 0 is returned.
                long sh = Long.parseLong(storeHash);
                if (sh == mCurrentHash) {
                    result = 0;
                } else if (sh == (mCurrentHash - FOLDER_SIZE)) {
                    result = 0;
                } else if (mCurrentHash == (sh - FOLDER_SIZE)) {
                    result = 0;
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
        return result;
    }

    /**
     * The copy flag picks which list is replaced with an empty list and refilled from OTG_PATH.
     * When OTG_PATH is null, neither list changes and the current mfileCount is returned.
     */
    public int processDirectory(boolean copy) {
        try {
            if (OTG_PATH != null) {
                if (copy) {
                    files = null;
                    files = new ArrayList<MetaData>();
                    recursiveScan(new File(OTG_PATH), copy);
                } else {
                    tempfiles = null;
                    tempfiles = new ArrayList<MetaData>();
                    recursiveScan(new File(OTG_PATH), copy);
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
        return mfileCount;
    }

    /**
     * Walks the tree depth first. A subdirectory's contents are added before its own entry,
     * because the recursion runs before the add below. A failure while filling one entry is
     * logged, and the partly filled entry is still offered to the list.
     */
    private void recursiveScan(File folder, boolean copy) {
        if (null != folder) {
            File[] children = folder.listFiles();
            if (null != children) {
                MetaData mData;

                for (File eachfile : children) {
                    mData = new MetaData();
                    try {
                        mData.setFileName(eachfile.getName());
                        mData.setFilePath(eachfile.getAbsolutePath());
                        mData.setModifiedDate(eachfile.lastModified());
                        // A directory whose path contains MemoryZone/backup fails this test and
                        // falls to the else branch. It is recorded as a non-directory entry with
                        // its own length and is not descended into. generateCurrentHash later
                        // skips that entry by name.
                        if (eachfile.isDirectory() && !eachfile.getAbsolutePath().contains("MemoryZone" + File.separator + "backup")) {
                            // Hidden or dot-named directories are neither scanned nor given
                            // directory flags here, but their entry is still added below.
                            if (!eachfile.isHidden() && !eachfile.getName().startsWith(".")) {
                                recursiveScan(eachfile, copy);
                                mData.setisDir(true);
                                mData.setisScanned(true);
                            }
                        } else {
                            mData.setisDir(false);
                            mData.setFileSize(eachfile.length());

                            String extension = null;
                            int lastDotIndex = eachfile.getName().lastIndexOf('.');
                            // A name without a dot gets no MIME type at all. An extension that
                            // MimeTypeMap does not know gets application/octet-stream.
                            // Lower-casing with Locale.US keeps the lookup independent of the
                            // device locale.
                            if (lastDotIndex >= 0) {
                                extension = eachfile.getName().substring(lastDotIndex + 1).toLowerCase(Locale.US);

                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if (mimeType == null)
                                    mData.setMimeType("application/octet-stream");
                                else
                                    mData.setMimeType(mimeType);
                            }
                            // The hash check sums these values, so the stored hash only follows
                            // total file length. A rename, or an edit that keeps the size, leaves
                            // the sum unchanged.
                            mData.sethashCode(eachfile.length());
                        }

                    } catch (Exception ex) {
                        handleException(ex.getMessage(), TAG);
                    }

                    try {
                        if (copy) {
                            // findList matches on name and path, so rescanning into a list that
                            // already has an entry does not duplicate it or increase mfileCount.
                            // Each lookup is a linear search of the list.
                            if (files != null && !findList(mData, copy)) {
                                files.add(mData);
                                if (!mData.getisDir()) {
                                    ++mfileCount;
                                }
                            }
                        } else {
                            if (tempfiles != null && !findList(mData, copy)) {
                                tempfiles.add(mData);
                                if (!mData.getisDir()) {
                                    ++mfileCount;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        handleException(ex.getMessage(), TAG);
                    }
                }
            }
        }
    }

    @Override
    public void getUserInfo(Context context) {
        if (OTG_PATH == null) {
            assertOtgPath(context);
        }
        try {
            File extPath = new File(OTG_PATH);
            mTotalStorageSize = Utils.totalSpace(extPath);
            mUsedStorageSize = Utils.usedSpace(extPath);
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
    }

    @Override
    public MetadataEntity uploadToCloud(MetadataEntity metaDataRequest, Context context, Handler notificationHandler) {
        int uploadStatus = -1;
        if (OTG_PATH == null) {
            assertOtgPath(context);
        }
        try {

            // With no cloud path, the file goes directly into OTG_PATH/MemoryZone/.
            if (metaDataRequest.getCloudFilePath() == null || "".equals(metaDataRequest.getCloudFilePath())) {
                StringBuffer stashpath = new StringBuffer();
                stashpath.append(OTG_PATH);
                stashpath.append(File.separator);
                stashpath.append("MemoryZone");
                stashpath.append(File.separator);
                metaDataRequest.setCloudFilePath(stashpath.toString());
            } else {
                // For backups, the directory part of the converted path is mirrored under
                // MemoryZone/backup. Example: converted path "a/b/c.txt" has its last separator at
                // index 3, the substring up to index 4 is "a/b/", and the cloud path becomes
                // OTG_PATH/MemoryZone/backup/a/b/. That path is also stored as the unique value,
                // which restoreFileFromCloud later uses as the source.
                if (metaDataRequest.isBackupToCloud()) {
                    if (metaDataRequest.getConvertedFilePath() != null) {
                        String path = metaDataRequest.getConvertedFilePath();
                        int idx_1 = path.lastIndexOf(File.separator);
                        idx_1++;
                        String completePath = path.substring(0, idx_1);
                        metaDataRequest.setCloudFilePath(OTG_PATH + File.separator + "MemoryZone" + File.separator + "backup" + File.separator + completePath);
                        metaDataRequest.setUniqueValue(metaDataRequest.getCloudFilePath());
                    } else {
                        metaDataRequest.setCloudFilePath(OTG_PATH + File.separator + "MemoryZone" + File.separator + "backup" + File.separator);
                    }

                } else {
                    // A relative cloud path is prefixed with the root. Example: root "/mnt/usb"
                    // and "/Music/" become "/mnt/usb/Music/". A path that already contains the
                    // root is left as it is.
                    if (!metaDataRequest.getCloudFilePath().contains(OTG_PATH)) {
                        metaDataRequest.setCloudFilePath(OTG_PATH + metaDataRequest.getCloudFilePath());
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
        /*
         * Copy local file to the destination.
		 */
        String localPath = metaDataRequest.getLocalFilePath();
        File srcFile = new File(localPath);
        // Creates each folder of the converted path under the backup folder before copying, so the
        // destination directory exists.
        if (metaDataRequest.isBackupToCloud() && metaDataRequest.getConvertedFilePath() != null) {
            if (!recursiveCreateFolder(OTG_PATH + File.separator + "MemoryZone" + File.separator + "backup", metaDataRequest.getConvertedFilePath())) {
                metaDataRequest.setReturnCode(-1);
                return metaDataRequest;
            }
        }
        getUserInfo(context);
        // getUserInfo runs first so the free space is current. A missing source has length 0 and
        // passes this check, then skips the copy and returns -1.
        if (srcFile.length() > mTotalStorageSize - mUsedStorageSize) {
            uploadStatus = -995;
            metaDataRequest.setReturnCode(uploadStatus);
            return metaDataRequest;
        }
        try {
            if (srcFile.exists()) {
                File dest = new File(metaDataRequest.getCloudFilePath() + srcFile.getName());
                BackupManager mManager = new BackupManager(context, 1);
                long copycount = mManager.copyFile(srcFile, dest, notificationHandler);
                // A partial copy leaves uploadStatus at -1, and no completion message is sent.
                if (copycount == srcFile.length()) {
                    if (notificationHandler != null) {
                        // Message what 121 carries the byte count in arg1 for the notification
                        // handler.
                        Message msg = Message.obtain(notificationHandler, 121, (int) srcFile.length(), 0, null);
                        msg.sendToTarget();
                    }
                    uploadStatus = 1;
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
            uploadStatus = -1;
        }

        metaDataRequest.setReturnCode(uploadStatus);
        return metaDataRequest;
    }

    @Override
    public boolean deleteFolder(MetadataEntity metaDataRequest,
                                Context context) {
        // deleteFile already removes directories recursively, so folders need no separate
        // handling.
        return deleteFile(metaDataRequest, context);
    }

    /**
     * An entry matches only when both name and absolute path are equal. A null target list or a
     * thrown exception gives false.
     */
    public boolean findList(MetaData mData, boolean copy) {
        try {
            if (copy) {
                if (files != null) {
                    for (MetaData subf : files) {
                        if (subf.getFileName().equals(mData.getFileName()) && subf.getFilePath().equals(mData.getFilePath())) {
                            return true;
                        }
                    }
                }
            } else {
                if (tempfiles != null) {
                    for (MetaData subf : tempfiles) {
                        if (subf.getFileName().equals(mData.getFileName()) && subf.getFilePath().equals(mData.getFilePath())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
        return false;
    }

    @Override
    public boolean logout(Context context) {
        if (mCloudManager != null) {
            try {
                clearPreference(context);
                mTotalStorageSize = 0;
                mUsedStorageSize = 0;
                mCloudManager = null;
                OTG_PATH = null;
                StringBuffer InternalPath = new StringBuffer();
                InternalPath.append(context.getCacheDir()).append(File.separator).append(CloudConstants.getDownloadFolderName(getCloudType())).append(File.separator);
                String dir = InternalPath.toString();
                File directory = new File(dir);
                if (directory.exists()) {
                    deleteDirRecursive(directory);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                handleException(ex.getMessage(), TAG);
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes children before the parent. It returns true only when the given entry itself was
     * deleted: if any child remains, the parent stays non-empty and the result is false. A null
     * listing throws, and the exception is logged with false returned.
     */
    private boolean deleteDirRecursive(File dir) {
        boolean result = false;

        try {
            if (dir.isDirectory()) {
                if (dir.list().length == 0) {
                    if (dir.delete())
                        result = true;
                } else {
                    String[] files = dir.list();
                    for (String temp : files) {
                        File fileDelete = new File(dir, temp);
                        deleteDirRecursive(fileDelete);
                    }
                    if (dir.list().length == 0) {
                        if (dir.delete())
                            result = true;
                    }
                }
            } else {
                if (dir.delete())
                    result = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity metaDataRequest,
                                           Context context, Handler notificationHandler,
                                           boolean checkFileExist, boolean canPreview, MediaScanner mediaScanner) {
        metaDataRequest.setReturnCode(-1);

        // Preview shortcut: with no handler, no existence check and preview allowed, the drive
        // path itself is returned as the local path with code 1, and nothing is copied.
        if (notificationHandler == null && !checkFileExist && canPreview) {
            // Get the File Link
            String localFilePath = metaDataRequest.getCloudFilePath();
            if (localFilePath != null) {
                metaDataRequest.setLocalFilePath(localFilePath);
                metaDataRequest.setReturnCode(1);
                return metaDataRequest;
            }
        }
        boolean sameFileExist = false;

        String localFilePath = metaDataRequest.getLocalFilePath();
        // Without a local path, the file goes to user storage under myOtg with the request's file
        // name.
        if (localFilePath == null || "".equals(localFilePath)) {
            // Find a path
            String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
            if (realSDCardPath != null && StoragePathConverter.getInstance().isExistUserStorage()) {
                StringBuffer localPath = new StringBuffer();
                localPath.append(realSDCardPath).append(File.separator).append(OTG_FOLDER);
                localPath.append(File.separator).append(metaDataRequest.getFileName());
                localFilePath = localPath.toString();
            } else {
                // User storage is not available
                metaDataRequest.setReturnCode(-997);
                return metaDataRequest;
            }
        }

        // Get Local file
        File localFile = new File(localFilePath);

        // With a handler, an existing local file is always skipped with 2. Without one, it is
        // skipped only when both the modified time and the size match. Otherwise the copy
        // continues and overwrites it, and sameFileExist later turns code 1 into 3.
        if (checkFileExist && localFile.exists()) {
            sameFileExist = true;
            if (notificationHandler != null) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }
            // Check modified date and file size.
            if (metaDataRequest.getModifiedDate() == localFile.lastModified() && metaDataRequest.getFileSize() == localFile.length()) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }

            // Set Download Items
            metaDataRequest.setReturnMessage(metaDataRequest.getConvertedFilePath());
        }
        // Copy mode 3 keeps both files by writing to a new name from Utils.makeNewName.
        if (metaDataRequest.getDownloadCopyItem() == 3) {
            localFilePath = Utils.makeNewName(localFilePath);
            localFile = new File(localFilePath);
        }
        if (!localFile.getParentFile().exists()) {

            localFile.getParentFile().mkdirs();
        }
        try {
            // If OTG_PATH is null, startsWith(null) throws a NullPointerException, and the catch
            // turns it into -1.
            if (!(metaDataRequest.getCloudFilePath().startsWith(OTG_PATH))) {
                metaDataRequest.setCloudFilePath(OTG_PATH + metaDataRequest.getCloudFilePath());
            }
            File src_file = new File(metaDataRequest.getCloudFilePath());
            if (src_file.exists() == false) {
                metaDataRequest.setReturnCode(-1);
            }

            // A directory source is resolved to the file inside it named by the last segment of
            // the converted path. Example: a cloud path ending in backup/a/b/ with converted path
            // "a/b/c.txt" becomes backup/a/b/c.txt.
            if (src_file.isDirectory()) {
                String fileName = metaDataRequest.getConvertedFilePath();
                int index_ = fileName.lastIndexOf(File.separator);
                fileName = fileName.substring(index_ + 1);
                metaDataRequest.setCloudFilePath(metaDataRequest.getCloudFilePath() + fileName);
                src_file = new File(metaDataRequest.getCloudFilePath());
                if (src_file.exists() == false) {
                    metaDataRequest.setReturnCode(-1);
                }
            }
            if (src_file.exists()) {
                BackupManager mManager = new BackupManager(context, 1);
                Log.e("robin", "destFile = " + src_file + " localFile = " + localFile);

                long copycount = mManager.copyFile(src_file, localFile, notificationHandler);
                // Any positive byte count counts as success here, unlike uploadToCloud, which
                // requires the full length.
                if (copycount > 0) {
                    metaDataRequest.setReturnCode(1);
                }
                if (notificationHandler != null) {
                    Message msg = Message.obtain(notificationHandler, 122, (int) src_file.length(), 0, null);
                    msg.sendToTarget();
                }
            }
            // The resolved local path is stored even when the copy failed, and the media scanner
            // is given it either way.
            metaDataRequest.setLocalFilePath(localFilePath);
            // An existing local file that was overwritten reports 3, replacing 1 after a
            // successful copy; a failed copy keeps its failure code.
            if (sameFileExist && metaDataRequest.getReturnCode() == 1) metaDataRequest.setReturnCode(3);
            if (mediaScanner != null) mediaScanner.addScanFile(localFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(ex.getMessage(), TAG);
            metaDataRequest.setReturnCode(-1);
        }
        return metaDataRequest;
    }

    @Override
    public MetadataEntity getFileFromCloudContacts(MetadataEntity metaDataRequest,
                                           Context context, Handler notificationHandler,
                                           boolean checkFileExist, boolean canPreview, MediaScanner mediaScanner) {
        metaDataRequest.setReturnCode(-1);

        if (notificationHandler == null && !checkFileExist && canPreview) {
            // Get the File Link
            String localFilePath = metaDataRequest.getCloudFilePath();
            if (localFilePath != null) {
                metaDataRequest.setLocalFilePath(localFilePath);
                metaDataRequest.setReturnCode(1);
                return metaDataRequest;
            }
        }
        boolean sameFileExist = false;

        String localFilePath = metaDataRequest.getLocalFilePath();
        Log.e("robin", "getFileFromCloud localFilePath = " + localFilePath);
        if (localFilePath == null || "".equals(localFilePath)) {
            // Find a path
            String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
            if (realSDCardPath != null && StoragePathConverter.getInstance().isExistUserStorage()) {
                StringBuffer localPath = new StringBuffer();
                localPath.append(realSDCardPath).append(File.separator).append(OTG_FOLDER);
                localPath.append(File.separator).append(metaDataRequest.getFileName());
                localFilePath = localPath.toString();
            } else {
                // User storage is not available
                metaDataRequest.setReturnCode(-997);
                return metaDataRequest;
            }
        }

        // Get Local file
        File localFile = new File(localFilePath);

        if (checkFileExist && localFile.exists()) {
            sameFileExist = true;
            if (notificationHandler != null) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }
            // Check modified date and file size.
            if (metaDataRequest.getModifiedDate() == localFile.lastModified() && metaDataRequest.getFileSize() == localFile.length()) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }

            // Set Download Items
            metaDataRequest.setReturnMessage(metaDataRequest.getConvertedFilePath());
        }
        if (metaDataRequest.getDownloadCopyItem() == 3) {
            localFilePath = Utils.makeNewName(localFilePath);
            localFile = new File(localFilePath);
        }
        if (!localFile.getParentFile().exists()) {
            localFile.getParentFile().mkdirs();
        }
        try {
            Log.e("robin", "getFileFromCloud b1");
            if (!(metaDataRequest.getCloudFilePath().startsWith(OTG_PATH))) {
                metaDataRequest.setCloudFilePath(OTG_PATH + metaDataRequest.getCloudFilePath());
            }
            Log.e("robin", "getFileFromCloud b2");
            File src_file = new File(metaDataRequest.getCloudFilePath());
            if (src_file.exists() == false) {
                Log.e("robin", "getFileFromCloud b3");
                metaDataRequest.setReturnCode(-1);
            }
            Log.e("robin", "getFileFromCloud destFile = " + src_file.getAbsolutePath());
            if (src_file.isDirectory()) {
                Log.e("robin", "getFileFromCloud c1");
                Log.e("robin", "getFileFromCloud c2");
                Log.e("robin", "getFileFromCloud c3");
                Log.e("robin", "getFileFromCloud c4");
                metaDataRequest.setCloudFilePath(metaDataRequest.getCloudFilePath() + "/"+"contact_backup.vcf");
                Log.e("robin", "getFileFromCloud c5");
                src_file = new File(metaDataRequest.getCloudFilePath());
                Log.e("robin", "getFileFromCloud c6");
                if (src_file.exists() == false) {
                    Log.e("robin", "getFileFromCloud STATUS_FAIL 2");
                    metaDataRequest.setReturnCode(-1);
                }
            }
            Log.e("robin", "getFileFromCloud b5");
            if (src_file.exists()) {
                BackupManager mManager = new BackupManager(context, 1);
                Log.e("robin", "destFile = " + src_file + " localFile = " + localFile);

                long copycount = mManager.copyFile(src_file, localFile, notificationHandler);
                if (copycount > 0) {
                    metaDataRequest.setReturnCode(1);
                }
                if (notificationHandler != null) {
                    Message msg = Message.obtain(notificationHandler, 122, (int) src_file.length(), 0, null);
                    msg.sendToTarget();
                }
            }
            Log.e("robin", "getFileFromCloud b6");
            metaDataRequest.setLocalFilePath(localFilePath);
            Log.e("robin", "getFileFromCloud b7");
            if (sameFileExist && metaDataRequest.getReturnCode() == 1) metaDataRequest.setReturnCode(3);
            if (mediaScanner != null) mediaScanner.addScanFile(localFilePath);
            Log.e("robin", "getFileFromCloud b8");
        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(ex.getMessage(), TAG);
            Log.e("robin", "getFileFromCloud STATUS_FAIL 3");
            metaDataRequest.setReturnCode(-1);
        }
        return metaDataRequest;
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity metaDataRequest,
                                             Context context, Handler notificationHandler,
                                             boolean checkFileExist, boolean canPreview, MediaScanner mediaScanner) {
        metaDataRequest.setReturnCode(-1);

        if (notificationHandler == null && !checkFileExist && canPreview) {
            // Get the File Link
            String localFilePath = metaDataRequest.getCloudFilePath();
            if (localFilePath != null) {
                metaDataRequest.setLocalFilePath(localFilePath);
                metaDataRequest.setReturnCode(1);
                return metaDataRequest;
            }
        }
        boolean sameFileExist = false;

        String localFilePath = metaDataRequest.getLocalFilePath();
        if (localFilePath == null || "".equals(localFilePath)) {
            // Find a path
            String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
            if (realSDCardPath != null && StoragePathConverter.getInstance().isExistUserStorage()) {
                StringBuffer localPath = new StringBuffer();
                localPath.append(realSDCardPath).append(File.separator).append(OTG_FOLDER);
                localPath.append(File.separator).append(metaDataRequest.getFileName());
                localFilePath = localPath.toString();
            } else {
                // User storage is not available
                metaDataRequest.setReturnCode(-997);
                return metaDataRequest;
            }
        }

        // Get Local file
        File localFile = new File(localFilePath);

        if (checkFileExist && localFile.exists()) {
            sameFileExist = true;
            if (notificationHandler != null) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }
            // Check modified date and file size.
            if (metaDataRequest.getModifiedDate() == localFile.lastModified() && metaDataRequest.getFileSize() == localFile.length()) {
                metaDataRequest.setReturnCode(2);
                return metaDataRequest;
            }

            // Set Download Items
            metaDataRequest.setReturnMessage(metaDataRequest.getConvertedFilePath());
        }
        if (metaDataRequest.getDownloadCopyItem() == 3) {
            localFilePath = Utils.makeNewName(localFilePath);
            localFile = new File(localFilePath);
        }
        if (!localFile.getParentFile().exists()) {

            localFile.getParentFile().mkdirs();
        }
        try {
            if (!(metaDataRequest.getCloudFilePath().startsWith(OTG_PATH))) {
                metaDataRequest.setCloudFilePath(OTG_PATH + metaDataRequest.getCloudFilePath());
            }
            File src_file = new File(metaDataRequest.getCloudFilePath());
            if (src_file.exists() == false) {
                metaDataRequest.setReturnCode(-1);
            }

            if (src_file.isDirectory()) {
                String fileName = metaDataRequest.getConvertedFilePath();
                int index_ = fileName.lastIndexOf(File.separator);
                fileName = fileName.substring(index_ + 1);
                metaDataRequest.setCloudFilePath(metaDataRequest.getCloudFilePath() + fileName);
                src_file = new File(metaDataRequest.getCloudFilePath());
                if (src_file.exists() == false) {
                    metaDataRequest.setReturnCode(-1);
                }
            }
            if (src_file.exists()) {
                BackupManager mManager = new BackupManager(context, 1);
                Log.e("robin", "destFile = " + src_file + " localFile = " + localFile);

                long copycount = mManager.copyFile(src_file, localFile, notificationHandler);
                if (copycount > 0) {
                    metaDataRequest.setReturnCode(1);
                }
                if (notificationHandler != null) {
                    Message msg = Message.obtain(notificationHandler, 122, (int) src_file.length(), 0, null);
                    msg.sendToTarget();
                }
            }
            metaDataRequest.setLocalFilePath(localFilePath);
            if (sameFileExist && metaDataRequest.getReturnCode() == 1) metaDataRequest.setReturnCode(3);
            if (mediaScanner != null) mediaScanner.addScanFile(localFilePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(ex.getMessage(), TAG);
            metaDataRequest.setReturnCode(-1);
        }
        return metaDataRequest;
    }

    @Override
    public String getStreamingUrl(Context context,
                                  MetadataEntity metaDataRequest) {
        String streamUrl = metaDataRequest.getLocalFilePath() != null ?
                metaDataRequest.getLocalFilePath() : metaDataRequest.getCloudFilePath();
        return streamUrl;
    }

    @Override
    public boolean deleteFile(MetadataEntity metaDataRequest, Context context) {
        boolean isFileDeleted = false;
        if (OTG_PATH == null) {
            assertOtgPath(context);
        }
        try {
            if (!(metaDataRequest.getCloudFilePath().startsWith(OTG_PATH))) {
                metaDataRequest.setCloudFilePath(OTG_PATH + metaDataRequest.getCloudFilePath());
            }

            Log.i(TAG, "DeleteFile: " + metaDataRequest.getCloudFilePath());
            File dFile = new File(metaDataRequest.getCloudFilePath());
            if (dFile.exists()) {
                Log.i(TAG, "Calling R DeleteFile: " + metaDataRequest.getCloudFilePath());
                isFileDeleted = deleteDirRecursive(dFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handleException(ex.getMessage(), TAG);
            return false;
        }
        // Deleting the backup folder itself re-creates it empty, so later backups still have a
        // target. This matches only the exact path with no trailing separator.
        if (metaDataRequest.getCloudFilePath().equals(OTG_PATH + File.separator + "MemoryZone" + File.separator + "backup")) {
            createFolder("backup", OTG_PATH + File.separator + "MemoryZone");
        }
        return isFileDeleted;
    }

    @Override
    public String getOtgDownloadFolder() {
        return OTG_FOLDER;
    }

    /**
     * Creates every directory segment of the converted path under the parent folder, leaving out
     * the last segment, which is the file name. A null path returns true with nothing created.
     * Example: "/a/b/c.txt" splits to "", "a", "b", "c.txt". count is 3, so parent/a and then
     * parent/a/b are created.
     */
    public boolean recursiveCreateFolder(String parentfolder, String convertedFilePath) {
        String[] splitPath;
        if (convertedFilePath != null) {
            try {

                splitPath = convertedFilePath.split(File.separator);
                int count = splitPath.length - 1;
                int i;
                for (i = 0; i < count; i++) {

                    // Empty segments from leading or doubled separators are skipped, and the
                    // parent stays the same.
                    if (splitPath[i] == null || "".equals(splitPath[i]))
                        continue;
                    boolean FolderId = createFolder(splitPath[i], parentfolder);
                    if (FolderId) {
                        parentfolder = parentfolder + File.separator + splitPath[i];
                    } else {
                        // Folder creation failed
                        return false;
                    }
                }
                if (i != count) {
                    // Folder creation failed
                    return false;
                }
            } catch (Exception ex) {
                handleException(ex.getMessage(), TAG);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the folder name is empty, when the folder already exists, or when mkdirs
     * succeeds. Callers can therefore call it repeatedly on the same path.
     */
    public boolean createFolder(String folderName, String stashpath) {
        boolean created = true;
        try {
            if (!folderName.equals("")) {
                String completePath = stashpath + File.separator + folderName;
                File folder = new File(completePath);
                if (!folder.exists()) {
                    created = folder.mkdirs();
                }
            }
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
        return created;
    }

    /**
     * A null argument triggers a fresh scan into tempfiles, and the loop below then iterates the
     * scanned list.
     */
    public void generateCurrentHash(ArrayList<MetaData> tempfiles_) {
        if (tempfiles_ == null) {
            tempfiles_ = new ArrayList<MetaData>();
            processDirectory(false);
            // If the scan could not create a list, for example because OTG_PATH is null, the empty
            // list is kept and nothing is added.
            if (tempfiles != null) tempfiles_ = tempfiles;
        }

        for (MetaData fileData : tempfiles_) {
            if (!(fileData.getisDir())) {
                // Skips the backup folder entry, which recursiveScan records as a non-directory
                // entry, so backup contents never affect the hash.
                if (!(fileData.getFileName().equals("backup") && fileData.getFilePath().contains(OTG_PATH + File.separator + "MemoryZone"))) {
                    try {
                        mCurrentHash += fileData.gethashCode();
                    } catch (Exception ex) {
                        handleException(ex.getMessage(), TAG);
                    }
                }
            }
        }
    }

    /**
     * createFolder returns early when the folder exists, so this can run before every backup.
     */
    public void createBackupFolder(Context context) {
        try {
            // The parent is the MemoryZone folder on the drive root at OTG_PATH.
            if (OTG_PATH == null) {
                assertOtgPath(context);
            }
            createFolder("backup", OTG_PATH + File.separator + "MemoryZone");
        } catch (Exception ex) {
            handleException(ex.getMessage(), TAG);
        }
    }

    @Override
    public MetadataEntity getBackupMetadata(Context context, int restoreMode) {
        String metadataName = BackupFilesMetadata.getXmlFileName(getCloudType(), 1);
        String localPath = BackupFilesMetadata.getXmlFilePath(context, getCloudType(), restoreMode);
        Log.e("robin", "OTGManager getBackupMetadata metadataName=" + metadataName);
        Log.e("robin", "OTGManager getBackupMetadata localPath=" + localPath);
        MetadataEntity metaDataRequest = new MetadataEntity();
        // Prepare to download
        metaDataRequest.setCloudFilePath(File.separator + "MemoryZone" + File.separator + "backup" + File.separator + metadataName);
        metaDataRequest.setLocalFilePath(localPath);
        metaDataRequest = getFileFromCloud(metaDataRequest, context, null, false, false, null);
        int returnCode = metaDataRequest.getReturnCode();
        Log.e("robin", "OTGManager getBackupMetadata returnCode=" + returnCode);
        if (returnCode == 1) {
            Log.e("robin", "OTGManager getBackupMetadata returnCode=STATUS_OK");
        } else {
            metaDataRequest = null;
        }
        return metaDataRequest;
    }

    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList, StoragePathConverter mPathConverter, MediaScanner mediaScanner, Handler notificationHandler) {
        int result, returnCode;
        if (restoreList == null) {
            result = -1;
            return result;
        }
        if (restoreList.size() < 1) {
            result = 1;
            return result;
        }
        result = -1;
        // The cancel flag is read through the static instance, so another thread can set it there
        // while this loop runs.
        mCloudManager.setProcessCancel(false);
        for (MetadataEntity restoreEntity : restoreList) {
            if (mCloudManager.getProcessCancel()) {
                result = -99;
                break;
            }
            String restorePath = restoreEntity.getConvertedFilePath();
            long fileSize = restoreEntity.getFileSize();
            // The unique value holds the drive folder set during backup upload. getFileFromCloud
            // then resolves it to the file through the converted path.
            restoreEntity.setCloudFilePath(restoreEntity.getUniqueValue());
            String realRestorePath = mPathConverter.decodeApcpPath(restorePath);
            // An undecodable path ends the whole restore. The handler receives message 1801 with
            // the file size, the code and the path.
            if (realRestorePath == null) {
                // Check whether Fixed Storage Path is there or not
                if (mPathConverter.isFixedPath(restorePath) && mPathConverter.getFixedStorageCount() <= 1) {
                    // Fixed Path is there but it is not mounted
                    result = -15;
                } else {
                    // User Path is not available
                    result = -11;
                }
                if (mRestoreHandler != null) {
                    Message msg = Message.obtain(mRestoreHandler, 1801, (int) fileSize, result, restorePath);
                    msg.sendToTarget();
                }
                return result;
            }
            restoreEntity.setLocalFilePath(realRestorePath);
            int retryCount = 0;
            // Each attempt passes checkFileExist true, so the preview shortcut never applies. With
            // a handler, an existing local file returns 2, which counts as success.
            while (true) {
                MetadataEntity retEntity = getFileFromCloud(restoreEntity, context, notificationHandler, true, true, mediaScanner);
                returnCode = retEntity.getReturnCode();
                // Stops on success (any code of 1 or more), on the listed codes, on cancel, or on
                // the 20th attempt. Failures in between wait 10 seconds each, so one file can take
                // up to 19 waits, 190 seconds.
                if (++retryCount >= 20 || returnCode >= 1
                        || returnCode == -3
                        || returnCode == -14
                        || returnCode == -400
                        || returnCode == -16
                        || returnCode == -12
                        || mCloudManager.getProcessCancel()) {
                    break;
                }
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException ex) {
                    handleException(ex.getMessage(), TAG);
                    ex.printStackTrace();
                }
            }
		/*
         * Report the result of this file to the restore handler
		 */
            if (mRestoreHandler != null) {
                Message msg = Message.obtain(mRestoreHandler, 1801, (int) fileSize, returnCode, restorePath);
                msg.sendToTarget();
            }
            result = returnCode;
            // Codes 2 and 3 count as success, so restoring continues past skipped or overwritten
            // files.
            if (result < 1) {
                break;
            }
        }
        return result;
    }

    @Override
    public boolean cacheThumbnail(Context context, ThumbnailEntity entity) {
        boolean result = false;
        if (entity == null) {
            return false;
        }
        try {
            String localPath = Utils.getThumbnailPathForCloud(context, entity.getMemoryType(), entity.getFileName());
            File localFile = new File(localPath.toString());
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }

            String fullpath = entity.getFilePath();
            Long id = entity.getIndex();
            int fileType = entity.getFileType();
            if (fullpath != null && ThumbnailCache.getCachedThumbnail(fileType, id) == null) {
                if (fileType == 0) {
                    if (getThumbnailForAudio(fullpath, localFile)) {
                        result = true;
                    }
                } else if (fileType == 1) {
                    if (getThumbnailForImage(fullpath, localFile)) {
                        result = true;
                    }
                } else if (fileType == 2) {
                    if (getThumbnailForVideo(fullpath, localFile)) {
                        result = true;
                    }
                } else if (fileType == 4) {
                    if (getThumbnailForAPP(context, id, fullpath, localFile)) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Reads the package archive at fullpath and saves its icon as a JPEG thumbnail. The result is
     * false when the icon is not a BitmapDrawable, when the thumbnail file already exists, or when
     * any exception is thrown. A null PackageInfo fails on the next line and is caught.
     */
    private static boolean getThumbnailForAPP(Context context, Long mZid, String fullpath, File localFile) {
        if (context == null || fullpath == null) {
            return false;
        }
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(fullpath, 8192);
            // Pointing both source directories at the archive lets getApplicationIcon load the
            // icon from the archive's own resources.
            packageInfo.applicationInfo.sourceDir = fullpath;
            packageInfo.applicationInfo.publicSourceDir = fullpath;
            ApplicationInfo app = packageInfo.applicationInfo;
            Drawable icon = pm.getApplicationIcon(app);
            if (icon instanceof BitmapDrawable) {
                BitmapDrawable icon_bd = (BitmapDrawable) icon;
                Bitmap icon_b = icon_bd.getBitmap();
                if (icon_b != null) {
                    if (!localFile.exists()) {
                        localFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(localFile);
                        icon_b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        result = true;
                    }
                }
            }

        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Saves the platform's MINI_KIND video frame as a JPEG. An existing file is overwritten,
     * because FileOutputStream truncates it.
     */
    private boolean getThumbnailForVideo(String fullpath, File localFile) {
        boolean result = false;
        try {

            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(fullpath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bmThumbnail != null) {
                localFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(localFile);
                bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                result = true;
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Saves the embedded cover art as a JPEG and returns false when the file has none.
     * OutOfMemoryError is caught as well, because decoding large art can exhaust memory.
     */
    private static boolean getThumbnailForAudio(String fullpath, File localFile) {
        boolean result = false;
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        try {
            metaRetriver.setDataSource(fullpath);
            byte[] art = metaRetriver.getEmbeddedPicture();
            if (art != null) {
                Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length);
                if (songImage != null) {
                    localFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(localFile);
                    songImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    result = true;
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "FileNotFoundException: " + ex.getMessage());
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "OutOfMemoryError: " + ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, "IOException: " + ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
        } finally {
            try {
                // The retriever is released in finally, so it is freed on every path, including
                // errors.
                metaRetriver.release();
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage());
            }
        }
        return result;
    }

    private boolean getThumbnailForImage(String fullpath, File localFile) {
        boolean result = false;
        try {
            // An existing thumbnail counts as success without decoding the image again.
            if (localFile.exists())
                return true;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(new File(fullpath));
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                boundsStream.close();
            }

            // Example for a 1000x800 image: the halved sizes at scale 1 are 500x400, at 2 are
            // 250x200, and at 4 are 125x100, each time doubling the scale. At 8, the halved width
            // of 62 is below 72, so the scale stays 8 and decoding gives about 125x100. If the
            // bounds decode fails, the dimensions are negative and the scale stays 1.
            int scale = 1;
            while (true) {
                if (o.outWidth / scale / 2 >= THUMBNAIL_SIZE &&
                        o.outHeight / scale / 2 >= THUMBNAIL_SIZE) {
                    scale *= 2;
                } else {
                    break;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The file is decoded a second time with the computed sample size, so the full-size
            // bitmap is never held in memory.
            o2.inSampleSize = scale;
            Bitmap imageBitmap;
            FileInputStream imageStream = new FileInputStream(new File(fullpath));
            try {
                imageBitmap = BitmapFactory.decodeStream(imageStream, null, o2);
            } finally {
                imageStream.close();
            }
            if (imageBitmap != null) {
                localFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(localFile);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Reports true only when a thumbnail file was written.
                result = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    /*
     * Handle exception to Log.e()
     */
    public static void handleException(String error, String TAG) {
        if (error != null) {
            Log.e(TAG, error);
        }
    }

}
