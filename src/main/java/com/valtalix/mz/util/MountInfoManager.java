package com.valtalix.mz.util;

import android.os.Environment;

import java.io.File;

/** What is mounted: the phone's built-in (eMMC) storage and whether a path is a mounted volume. */
public class MountInfoManager {
    public static String getEmmcDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isMounted(String path) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(path)));
    }
}
