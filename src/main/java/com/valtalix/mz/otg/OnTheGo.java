package com.valtalix.mz.otg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The USB On-The-Go drive: finds a mounted USB volume, records its path where OtgManager reads
 * it and keeps whether a drive is in.
 */
public class OnTheGo {
    private static boolean state;
    private Context context;

    public static boolean getState() {
        return state;
    }

    public static void setState(boolean connected) {
        state = connected;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** True when a USB drive is mounted; its path is then OtgManager's OTG path. */
    public boolean enumerateDevices() {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume v : sm.getStorageVolumes()) {
            File dir = v.getDirectory();
            String description = v.getDescription(context);
            if (dir != null && v.isRemovable() && Environment.MEDIA_MOUNTED.equals(v.getState())
                    && description != null && description.toUpperCase().contains("USB")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString(OtgManager.OTG_PATH_STRING, dir.getAbsolutePath()).commit();
                OtgManager.assertOtgPath(context);
                setState(true);
                return true;
            }
        }
        return false;
    }
}
