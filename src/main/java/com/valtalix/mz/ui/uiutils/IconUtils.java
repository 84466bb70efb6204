/*
 * Maps each MemorySource value to a drawable or string resource id: a small storage icon, a
 * display name, or a storage-location picture. A shared instance is created lazily by getInstance.
 * The three lookups keep no state, so each result depends only on its argument. Each lookup starts
 * from the internal-storage resource and overwrites it in a switch, so an enum value with no case
 * still gets the internal resource.
 */
package com.valtalix.mz.ui.uiutils;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;

public class IconUtils {
    /**
     * Null until the first getInstance call creates the object; every later call returns that same
     * instance.
     */
    private static IconUtils iconUtils;

    public static IconUtils getInstance() {
        if (iconUtils == null) {
            iconUtils = new IconUtils();
        }
        return iconUtils;
    }

    /**
     * Returns the small storage icon for a source, e.g. SDCARD gives micro_sd and ONEDRIVE gives
     * one_drive. A switch on an enum reads its ordinal, so a null argument throws
     * NullPointerException instead of falling back to the default.
     */
    public int getImgResId(MemorySource memorySource) {
        int imgResId = R.drawable.storage_phone;
        switch (memorySource) {
            case INTERNAL:
                imgResId = R.drawable.storage_phone;
                break;
            case SDCARD:
                imgResId = R.drawable.micro_sd;
                break;
            case FENNEDEX:
                imgResId = R.drawable.sandisk_fennedex;
                break;
            case BOX:
                imgResId = R.drawable.storage_box;
                break;
            case DROPBOX:
                imgResId = R.drawable.dropbox;
                break;
            case GOOGLEDRIVE:
                imgResId = R.drawable.drive;
                break;
            case ONEDRIVE:
                imgResId = R.drawable.one_drive;
                break;
        }
        return imgResId;
    }

    /**
     * Returns the display-name string for a source; FENNEDEX maps to the dual-drive name. The
     * default and the null behaviour are the same as in getImgResId.
     */
    public int getStringResId(MemorySource memorySource) {
        int stringResId = R.string.internal_storage_name;
        switch (memorySource) {
            case INTERNAL:
                stringResId = R.string.internal_storage_name;
                break;
            case SDCARD:
                stringResId = R.string.external_storage_name;
                break;
            case FENNEDEX:
                stringResId = R.string.dual_drive_storage_name;
                break;
            case BOX:
                stringResId = R.string.box_storage_name;
                break;
            case DROPBOX:
                stringResId = R.string.dropbox_storage_name;
                break;
            case GOOGLEDRIVE:
                stringResId = R.string.google_drive_storage_name;
                break;
            case ONEDRIVE:
                stringResId = R.string.one_drive_storage_name;
                break;
        }
        return stringResId;
    }

    /**
     * Returns the larger storage-location picture.
     * StorageUsageUtilities.getStorageTypeImgResourceId returns the same storage_location_*
     * drawables for the four cloud sources, so renaming one of these drawables affects both
     * classes.
     */
    public int getStorageLocationImgResId(MemorySource memorySource) {
        int imgResId = R.drawable.storage_location_internal;

        switch (memorySource) {
            case INTERNAL:
                imgResId = R.drawable.storage_location_internal;
                break;
            case SDCARD:
                imgResId = R.drawable.storage_location_sdcard;
                break;
            case FENNEDEX:
                imgResId = R.drawable.storage_location_dual_drive;
                break;
            case BOX:
                imgResId = R.drawable.storage_location_box;
                break;
            case DROPBOX:
                imgResId = R.drawable.storage_location_dropbox;
                break;
            case GOOGLEDRIVE:
                imgResId = R.drawable.storage_location_google_drive;
                break;
            case ONEDRIVE:
                imgResId = R.drawable.storage_location_one_drive;
                break;
        }
        return imgResId;
    }
}
