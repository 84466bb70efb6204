/*
 * Answers device and environment questions for the rest of the app: runtime permissions, OS level,
 * brand and model, network state, charset and buffer sizes, and how media-store rows are refreshed
 * after a rename or move. Most methods read Build, Settings, Environment or system services on
 * each call, and the lazily created singleton holds no fields. Several answers are fixed constants
 * that drive behaviour elsewhere. testFolderWritable is the only method that writes, and it stores
 * its outcome in AppPreferences.
 */
package app.backup2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.storage.AppConstants;

/**
 * <p>Helper class to get device and environment related information.</p>
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    /**
     * The POST_NOTIFICATIONS runtime permission exists only from Android 13, so earlier versions
     * count as granted.
     */
    public static boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return androidx.core.content.ContextCompat.checkSelfPermission(BaseApp.getAppContext(), "android" +
                ".permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;

    }

    public static DeviceInfo getInstance() {
        if (instance == null)
            instance = new DeviceInfo();

        return instance;
    }

    /**
     * From Android 11 storage access means all-files access; below that the read-external-storage
     * permission is checked.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();
        return androidx.core.content.ContextCompat.checkSelfPermission(BaseApp.getAppContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Three tiers: under 10 MiB gives a 2 MiB buffer, under 400 MiB gives 4 MiB, and anything
     * larger gives 8 MiB; e.g. a 50 MiB file (52428800 bytes) gets 4194304.
     */
    public int getBufferSize(long fileLength) {
        final int bufferSize;

        if (fileLength < 10485760L) {
            bufferSize = 2097152;

        } else if (fileLength < 419430400L) {
            bufferSize = 4194304;

        } else {
            bufferSize = 8388608;
        }

        return bufferSize;
    }

    public Charset getCharset() {
        // useUtf16 returns true, so the StandardCharsets branch is the one taken.
        return useUtf16() ? StandardCharsets.UTF_16LE : AppConstants.UTF_16LE;
    }

    /**
     * Returns the time since January 1, 1970 00:00:00 UTC in seconds
     */
    public long currentTimeSeconds() {
        long timeMs = System.currentTimeMillis();
        // Integer division truncates, e.g. 1999 ms gives 1.
        return timeMs / 1000;
    }

    public boolean isAndroidROrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(BaseApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        // Returns null on every call, so callers must handle a missing id.
        return null;
    }

    public boolean isHuawei() {
        try {
            // Brand is compared case-insensitively, and any exception is reported as false.
            return Build.BRAND.equalsIgnoreCase("HUAWEI");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isOnePlus() {
        try {
            return Build.BRAND.equalsIgnoreCase("OnePlus");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isLowEndDevice() {
        return false;
    }

    public boolean isLegacyDevice() {
        return false;
    }

    public boolean useUtf16() {
        return true;
    }

    /**
     * When true, file operations report success at once and the media scan runs afterwards
     * without being awaited. Scans are awaited on every device this version knows.
     */
    public boolean isScanDeferred() {
        return false;
    }

    /**
     * USB drives are reached through the storage access framework even where the direct USB
     * path is possible.
     */
    public boolean isSafForced() {
        return false;
    }

    /**
     * WhatsApp keeps its folder under Android/media on this storage (newer WhatsApp versions).
     */
    public boolean isScopedWhatsAppPath(String storagePath) {
        return new File(storagePath + "/Android/media/com.whatsapp/WhatsApp").exists();
    }

    /**
     * A renamed or moved file must be scanned again instead of having its media row updated.
     */
    public boolean isMediaRescanRequired() {
        // Since isScanDeferred is false, this holds from Android 11 up, and on Android 10 without
        // legacy storage; Android 10 with legacy storage or anything older returns false.
        return !supportsMediaUpdate() && !supportsLegacyMediaUpdate() && !isScanDeferred();
    }

    /**
     * Media rows can be updated in place (before Android 10).
     */
    public boolean supportsMediaUpdate() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Android 10 with legacy external storage still allows in-place updates.
     */
    public boolean supportsLegacyMediaUpdate() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Environment.isExternalStorageLegacy();
    }

    public void testFolderWritable() {
        try {
            // Toggles a probe folder under the root path: an existing one is deleted, a missing
            // one is created, and the success of either step is saved as the write-permission
            // flag, so consecutive calls alternate between creating and deleting it.
            File dummyFolder = new File(BaseApp.getInstance().getComponent().getRootPath() + File.separator + "dummyFolder");
            boolean boolFolderAlreadyExist = false;
            if (dummyFolder.exists())
                boolFolderAlreadyExist = dummyFolder.delete();
            else
                boolFolderAlreadyExist = dummyFolder.mkdir();
            AppPreferences.getInstance().setHasWritePermissionKitkat(boolFolderAlreadyExist);
        } catch (Exception e) {
            AppPreferences.getInstance().setHasWritePermissionKitkat(false);
        }
    }

    public boolean isXiaomi() {
        try {
            return Build.BRAND.equalsIgnoreCase("xiaomi");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRedmiNote4() {
        try {
            // Needs the Xiaomi brand and an exact model match, ignoring case.
            return isXiaomi() && Build.MODEL.equalsIgnoreCase("Redmi Note 4");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRedmiNote5() {
        try {
            return isXiaomi() && Build.MODEL.equalsIgnoreCase("Redmi Note 5");
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the platform email pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // disconnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    public boolean hasWhatsAppFolder(String storagePath) {
        // The same path test as isScopedWhatsAppPath, but a null storage path gives false.
        if (storagePath != null) {
            File file = new File(storagePath + "/Android/media/com.whatsapp/WhatsApp");
            return file.exists();
        }
        return false;
    }
}
