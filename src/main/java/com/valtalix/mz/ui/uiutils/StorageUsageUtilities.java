/*
 * Resolves MemorySource and FileType values to the drawable and string resource ids used when
 * showing storage usage. All four lookups are static and stateless; each sets a default, then a
 * switch overwrites it per enum value. The image lookups default to -1, so an unmatched value
 * gives a number that is not a drawable. The string lookups default to a real string.
 */
package com.valtalix.mz.ui.uiutils;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;

public class StorageUsageUtilities {

    /**
     * Returns the large storage-type icon. The three local sources get *_white_large drawables,
     * while the cloud sources reuse the storage_location_* pictures from IconUtils. Any value
     * without a case yields -1.
     */
    public static int getStorageTypeImgResourceId(MemorySource memorySource) {
        int imgResId = -1;
        switch (memorySource) {
            case INTERNAL:
                imgResId = R.drawable.phone_white_large;
                break;
            case SDCARD:
                imgResId = R.drawable.sd_card_white_large;
                break;
            case FENNEDEX:
                imgResId = R.drawable.dual_drive_white_large;
                break;
            case BOX:
                imgResId = R.drawable.storage_location_box;
                break;
            case ONEDRIVE:
                imgResId = R.drawable.storage_location_one_drive;
                break;
            case DROPBOX:
                imgResId = R.drawable.storage_location_dropbox;
                break;
            case GOOGLEDRIVE:
                imgResId = R.drawable.storage_location_google_drive;
                break;
        }
        return imgResId;
    }

    /**
     * Returns the storage-type label, e.g. INTERNAL gives str_my_phone. A value without a case
     * keeps that same my-phone label, and a null argument throws NullPointerException at the
     * switch.
     */
    public static int getStorageTypeStringResourceId(MemorySource memorySource) {
        int stringResourceId = R.string.str_my_phone;
        switch (memorySource) {
            case INTERNAL:
                stringResourceId = R.string.str_my_phone;
                break;
            case SDCARD:
                stringResourceId = R.string.str_sd_card;
                break;
            case FENNEDEX:
                stringResourceId = R.string.str_dual_drive;
                break;
            case BOX:
                stringResourceId = R.string.str_box;
                break;
            case DROPBOX:
                stringResourceId = R.string.str_dropbox;
                break;
            case GOOGLEDRIVE:
                stringResourceId = R.string.str_google_drive;
                break;
            case ONEDRIVE:
                stringResourceId = R.string.str_one_drive;
                break;
        }
        return stringResourceId;
    }

    /**
     * Returns the file-category label. FOLDER has no case here, so it, like any unlisted value,
     * falls back to list_all. IMAGE and VIDEO use the shorter photos and videos strings rather
     * than list_* ones.
     */
    public static int getFileTypeStringResourceId(FileType fileType) {
        int stringResourceId = R.string.list_all;
        switch (fileType) {
            case ALL:
                stringResourceId = R.string.list_all;
                break;
            case AUDIO:
                stringResourceId = R.string.list_audio_files;
                break;
            case APPS:
                stringResourceId = R.string.list_apps;
                break;
            case DOCUMENTS:
                stringResourceId = R.string.list_document_files;
                break;
            case IMAGE:
                stringResourceId = R.string.photos;
                break;
            case MISC:
                stringResourceId = R.string.list_miscellaneous_files;
                break;
            case VIDEO:
                stringResourceId = R.string.videos;
                break;
            case ZIP:
                stringResourceId = R.string.list_zip_files;
                break;
        }
        return stringResourceId;
    }

    /**
     * Returns the file-category icon. ALL deliberately keeps -1 and gets no icon, so callers get
     * -1 for ALL and for any value without a case. Unlike the label lookup, FOLDER has its own
     * drawable here.
     */
    public static int getFileTypeImgResourceId(FileType fileType) {
        int imgResId = -1;
        switch (fileType) {
            case ALL:
                break;
            case AUDIO:
                imgResId = R.drawable.music;
                break;
            case APPS:
                imgResId = R.drawable.apps;
                break;
            case DOCUMENTS:
                imgResId = R.drawable.doc;
                break;
            case IMAGE:
                imgResId = R.drawable.photo;
                break;
            case MISC:
                imgResId = R.drawable.misc;
                break;
            case VIDEO:
                imgResId = R.drawable.video;
                break;
            case ZIP:
                imgResId = R.drawable.zip;
                break;
            case FOLDER:
                imgResId = R.drawable.folder;
                break;
        }
        return imgResId;
    }
}
