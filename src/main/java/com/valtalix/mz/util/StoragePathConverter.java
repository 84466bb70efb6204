package com.valtalix.mz.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's storages as the oldest generation names them: the fixed (built-in) storages, the
 * first being the phone's own shared storage, and the real external storage, also called the
 * user storage: the removable SD card (null when no card is in).
 * Backups keep paths in a storage-independent form ("apcp"): "<i>/<rest>" for fixed storage i
 * (below 3) or "3/<rest>" for the user storage, decoded back to wherever that storage is mounted
 * now; the restore result reads the storage from the first digit.
 */
public class StoragePathConverter {
    private static final String USER = "3";

    private static StoragePathConverter instance;
    private static String appSpecificDirectorySDPath;

    private final List<VolumeInfo> fixedStorages = new ArrayList<VolumeInfo>();
    private String userStoragePath;

    public static class VolumeInfo {
        private final String path;

        VolumeInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static synchronized StoragePathConverter getInstance() {
        if (instance == null) {
            instance = new StoragePathConverter();
            instance.initialize();
        }
        return instance;
    }

    /** Reads the mounted volumes again (a card may have come or gone). */
    public synchronized void initialize() {
        fixedStorages.clear();
        userStoragePath = null;
        fixedStorages.add(new VolumeInfo(Environment.getExternalStorageDirectory().getAbsolutePath()));
        Context context = BaseApp.getAppContext();
        if (context == null) return;
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume v : sm.getStorageVolumes()) {
            File dir = v.getDirectory();
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(v.getState())) continue;
            if (v.isRemovable()) {
                // a USB drive is the OTG drive (OnTheGo), not the card
                String description = v.getDescription(context);
                boolean usb = description != null && description.toUpperCase().contains("USB");
                if (userStoragePath == null && !usb) userStoragePath = dir.getAbsolutePath();
            } else if (!v.isPrimary()) {
                fixedStorages.add(new VolumeInfo(dir.getAbsolutePath()));
            }
        }
    }

    public int getFixedStorageCount() {
        return fixedStorages.size();
    }

    public VolumeInfo getFixedStorage(int index) {
        return fixedStorages.get(index);
    }

    /** The SD card's root, or null when no card is in. */
    public String getRealExternalStorageDirectoryPath() {
        return userStoragePath;
    }

    /** The SD card's root, or null when no card is in. */
    public String getUserStorageDirectoryPath() {
        return userStoragePath;
    }

    public boolean isExistUserStorage() {
        return userStoragePath != null && new File(userStoragePath).isDirectory();
    }

    /** Whether an SD card is in (the real external storage). */
    public boolean isExistExternalStorage() {
        return isExistUserStorage();
    }

    /** The phone's own storage for the user's files. */
    public String getInternalUserStorage() {
        return fixedStorages.get(0).getPath();
    }

    public boolean isFixedPath(String apcpPath) {
        return apcpPath != null && !apcpPath.isEmpty() && apcpPath.charAt(0) >= '0' && apcpPath.charAt(0) < '3';
    }

    /** The storage-independent form of a local path; a path on no known storage stays as it is. */
    public String encodeApcpPath(String path) {
        if (path == null) return null;
        if (userStoragePath != null && isUnder(path, userStoragePath)) {
            return USER + path.substring(userStoragePath.length());
        }
        for (int i = fixedStorages.size() - 1; i >= 0; i--) {
            String root = fixedStorages.get(i).getPath();
            if (isUnder(path, root)) return i + path.substring(root.length());
        }
        return path;
    }

    /** The local path of an encoded one, or null when its storage is not mounted now. */
    public String decodeApcpPath(String apcpPath) {
        if (apcpPath == null) return null;
        if (apcpPath.startsWith(USER + "/")) {
            return isExistUserStorage() ? userStoragePath + apcpPath.substring(USER.length()) : null;
        }
        if (isFixedPath(apcpPath) && apcpPath.startsWith("/", 1)) {
            int index = apcpPath.charAt(0) - '0';
            return index < fixedStorages.size() ? fixedStorages.get(index).getPath() + apcpPath.substring(1) : null;
        }
        return apcpPath;
    }

    public static void setAppSpecificDirectorySDPath(String path) {
        appSpecificDirectorySDPath = path;
    }

    /** The card's app folder, as Splash kept it (in a process that Splash did not start, from its setting). */
    public static String getAppSpecificDirectorySDPath() {
        Context context = BaseApp.getAppContext();
        if (context == null) return appSpecificDirectorySDPath;
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(com.valtalix.mz.provider.ProviderConstants.KEY_APP_SPECIFIC_DIRECTORY_SDCARD, appSpecificDirectorySDPath);
    }

    private static boolean isUnder(String path, String root) {
        return path.equals(root) || path.startsWith(root + File.separator);
    }
}
