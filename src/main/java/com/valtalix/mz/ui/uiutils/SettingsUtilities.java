/*
 * Maps a storage source to the drawable shown for it on the settings screen.
 */
package com.valtalix.mz.ui.uiutils;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;

public class SettingsUtilities {

    public static int getStorageTypeImgResourceId(MemorySource memorySource) {
        // A source without a case here gets -1, which is not a valid resource id, so callers check
        // before using the result; a null source throws.
        switch (memorySource) {
            case SDCARD: return R.drawable.settings_sd;
            case FENNEDEX: return R.drawable.settings_dd;
            case BOX: return R.drawable.settings_box;
            case DROPBOX: return R.drawable.settings_dropbox;
            case GOOGLEDRIVE: return R.drawable.settings_googledrive;
            case ONEDRIVE: return R.drawable.settings_onedrive;
            default: return -1;
        }
    }
}
