/*
 * Storage places a file can live on, each tied to an integer code and a Uri scheme string.
 * fromScheme reads a FileItem's Uri scheme to pick the location. The icon methods use that
 * location to choose dark or white drawables, and getMemorySourceUnitKBSize gives the kilobyte
 * size used for it. getScheme reverses fromScheme.
 */
package model;

import android.text.TextUtils;

import com.valtalix.mz.R;

import album.FileItem;

public enum StorageLocation {
    /**
     * Codes skip 5, and fromInt has no case for it, so 5 returns null.
     */
    INTERNAL (0),
    SDCARD (1),
    FENNEDEX (2),
    BOX (3),
    DROPBOX (4),
    ONEDRIVE (6),
    APPS (7);

    private int mValue;

    private StorageLocation(int value) {
        this.mValue = value;
    }

    public static StorageLocation fromInt(int value) {
        switch (value) {
            case 0:
                return INTERNAL;

            case 1:
                return SDCARD;

            case 2:
                return FENNEDEX;

            case 3:
                return BOX;

            case 4:
                return DROPBOX;

            case 6:
                return ONEDRIVE;

            case 7:
                return APPS;

        }
        return null;
    }

    public static StorageLocation fromScheme(String scheme) {
        // TextUtils.isEmpty catches both null and "", so the string switch below never receives
        // null.
        if(TextUtils.isEmpty(scheme))
            return null;

        switch (scheme) {

            case "internal":
                return INTERNAL;

            case "external":
                return SDCARD;

            case "fennedex":
                return FENNEDEX;

            case "boxscheme":
                return BOX;

            case "dropbox":
                return DROPBOX;

            case "onedrive":
                return ONEDRIVE;

            case "apps":
                return APPS;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }

    public static int getSourceIcon(FileItem fileItem) {

        // The FileItem and its Uri must be non-null. A Uri with no scheme, or with an unknown one,
        // yields no location.
        StorageLocation storageLocation = StorageLocation.fromScheme(fileItem.getUri().getScheme());

        // 0 means no icon resource.
        if(storageLocation == null)
            return 0;

        switch (storageLocation) {

            case SDCARD:
                return R.drawable.sd_card_dark;

            case FENNEDEX:
                return R.drawable.dual_drive_dark;

            case BOX:
                return R.drawable.box_dark;

            case DROPBOX:
                return R.drawable.dropbox_dark;

            case ONEDRIVE:
                return R.drawable.one_drive_dark;

            // INTERNAL and APPS both show the phone icon.
            default:
                return R.drawable.phone_dark;
        }

    }

    public static int getWhiteSourceIcon(FileItem fileItem) {
        StorageLocation storageLocation = StorageLocation.fromScheme(fileItem.getUri().getScheme());

        if(storageLocation == null)
            return 0;

        switch (storageLocation) {

            case SDCARD:
                return R.drawable.sdcard_white;

            case FENNEDEX:
                return R.drawable.dual_drive_white;

            case BOX:
                return R.drawable.box_white;

            case DROPBOX:
                return R.drawable.dropbox_white;

            case ONEDRIVE:
                return R.drawable.onedrive_white;

            default:
                // INTERNAL and APPS both fall to the white phone icon.
                return R.drawable.phone_white;
        }

    }

    /**
     * This is the number of bytes in one kilobyte for this location: 1000 for SDCARD and FENNEDEX
     * and 1024 for all others. For example, 2,000,000 bytes shows as 2000 KB on an SD card but
     * about 1953 KB internally (2,000,000 / 1024 = 1953.125).
     */
    public long getMemorySourceUnitKBSize () {

        switch (this) {
            case SDCARD:
            case FENNEDEX:
                return 1000;

            default:
                return 1024;
        }

    }

    public String getScheme() {
        switch (this) {
            case INTERNAL:
                return "internal";

            case SDCARD:
                return "external";

            case FENNEDEX:
                return "fennedex";

            case BOX:
                return "boxscheme";

            case DROPBOX:
                return "dropbox";

            case ONEDRIVE:
                return "onedrive";

            case APPS:
                return "apps";

            // Java requires a return on every path, although each constant has its own case above.
            default:
                return "";
        }
    }
}
