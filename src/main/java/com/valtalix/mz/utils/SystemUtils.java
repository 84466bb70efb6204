/*
 * Answers device, OS-version and connectivity questions from Build fields and system services, and
 * prepares a KitKat-only app folder on the microSD card. Brand and model checks run inside
 * try/catch, so any exception there yields false. getExternalStorageApplicationPath keeps its
 * result in a static field, so later calls skip the directory scan.
 * isKitkatSCARDHasWritePermission stores its outcome through PreferencesManager rather than
 * returning it. Both storage methods use the microSD path from BaseApp's storage library.
 */
package com.valtalix.mz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

import java.io.File;

import timber.log.Timber;

public class SystemUtils {
    /**
     * Created on the first getInstance call and reused after that; the class keeps no per-instance
     * state.
     */
    private static SystemUtils systemUtils;

    /**
     * Holds the MemoryZone folder path with a trailing separator once a scan succeeds; null or
     * empty means no scan has succeeded yet.
     */
    private static String sKitkatStoragePath = null;

    public static SystemUtils getInstance() {
        if (systemUtils == null) {
            systemUtils = new SystemUtils();
        }
        return systemUtils;
    }

    public boolean isKitKat() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }

    public boolean isNougat() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public boolean isKitKatOrAbove() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }
    /**
     * @return true on a Nexus phone (its model name says so)
     */
    public boolean isNexus() {
        return Build.MODEL != null && Build.MODEL.contains("Nexus");
    }

    public boolean isHuawei() {
            boolean result = false;
            try {
                // If BRAND were null, equalsIgnoreCase would throw; the catch leaves result false.
                result = (Build.BRAND.equalsIgnoreCase("HUAWEI"));
            } catch (Exception error) {
            }

            return result;

    }
    public boolean isNetworkAvailable() {
        // A null active network, or one that is not connected, gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }


    public boolean isOnePlus() {
        boolean result = false;
        try {
            result = (Build.BRAND.equalsIgnoreCase("OnePlus"));
        } catch (Exception error) {
        }

        return result;

    }

    public boolean isSony() {
        boolean result = false;
        try {
            // Sony devices below KitKat, or any device at API 15 or lower
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.MANUFACTURER.equalsIgnoreCase("sony")) ||
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }



    public boolean isMicromaxDoodle() {
        boolean result = false;
        try {
            boolean isJellyBeanMr1OrOlder = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1);
            boolean isMicromaxBrand = Build.BRAND.equalsIgnoreCase("Micromax");
            result = (isJellyBeanMr1OrOlder && isMicromaxBrand);

        } catch (Exception error) {
        }

        return result;

    }



    public boolean isMiDevice() {
        boolean result = false;
        try {
            result = (Build.BRAND.equalsIgnoreCase("xiaomi"));
        } catch (Exception error) {
        }

        return result;

    }

    public boolean isModelRedmiNote5(){
        boolean result = false;

        try {
            // isMiDevice runs first, so a non-Xiaomi device returns false without comparing the
            // model.
            result = (isMiDevice() && Build.MODEL.equalsIgnoreCase("Redmi Note 5"));
        }
        catch (Exception e)
        {

        }
        return result;

    }

    public boolean isModelRedmiNote4(){
        boolean result = false;
        try {
            result = (isMiDevice() && Build.MODEL.equalsIgnoreCase("Redmi Note 4"));
        }
        catch (Exception e)
        {

        }
        return result;
    }

    

    /**
     * Probes write access by toggling dummyFolder: it deletes the folder if present, otherwise
     * creates it. Repeated calls alternate between the two, and each call stores whether that step
     * succeeded.
     */
    public void isKitkatSCARDHasWritePermission() {
        try {
            File mStorageDirectory =
                    new File(BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath() + File.separator + "dummyFolder");
            boolean success;
            if (mStorageDirectory.exists()) {
                success = mStorageDirectory.delete();
            } else {
                success = mStorageDirectory.mkdir();
            }

            PreferencesManager.getInstance().setKitKatWritePermission(success);

        } catch (Exception e) {
            // A failure to build the path or to touch the file counts as no write permission.
            PreferencesManager.getInstance().setKitKatWritePermission(false);
        }

    }

    public String getExternalStorageApplicationPath() {
        // Only API 19 gets a path; every other version returns null before the cache is read.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return null;
        }

        if (!TextUtils.isEmpty(sKitkatStoragePath)) {
            return sKitkatStoragePath;
        }

        try {
            File[] mStorageList = BaseApp.getContext().getExternalCacheDirs();
            for (File mFile : mStorageList) {
                // Picks the first external cache directory whose path contains the microSD path.
                if (mFile.getAbsolutePath().
                        contains(BaseApp.getInstance()
                                .getRealStoragePathLibrary().getMicroSDStoragePath())) {
                    String externalStoragePath = mFile.getAbsolutePath();
                    // Drops the last path segment, e.g. /storage/X/Android/data/com.x/cache
                    // becomes /storage/X/Android/data/com.x, and a separator is then appended.
                    // With the separator at index 0 or absent, nothing is stripped.
                    int lastIndex = externalStoragePath.lastIndexOf(File.separator);
                    if (lastIndex > 0) {
                        externalStoragePath = externalStoragePath.substring(0, lastIndex);
                    }
                    externalStoragePath = externalStoragePath + File.separator;

                    File mStorageDirectory = new File(externalStoragePath + "MemoryZone");
                    boolean success = true;
                    if (!mStorageDirectory.exists()) {
                        success = mStorageDirectory.mkdir();
                    }
                    // A folder that already exists counts as success. A failed mkdir logs and
                    // moves on to the next cache directory.
                    if (success) {
                        sKitkatStoragePath = mStorageDirectory.getAbsolutePath() + File.separator;
                        return sKitkatStoragePath;
                    }
                    Timber.d(SystemUtils.class.getCanonicalName() + "kitkat folder creation failed");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Picks a copy buffer from the data length: under 10 MiB gives 2 MiB, under 400 MiB gives 4
     * MiB, anything larger gives 8 MiB. A 50 MiB length yields 4 MiB, and zero or negative lengths
     * yield 2 MiB.
     */
    public int getBufferForLength(long length){
        int bufferSize;
        if(length < (1024l * 1024l * 10l))
            bufferSize = 1024 * 1024 * 2;
        else if(length < (1024l * 1024 * 400l))
            bufferSize = 1024 * 1024 * 4;
        else
            bufferSize = 1024 * 1024 * 8;
        return bufferSize;
    }

}
