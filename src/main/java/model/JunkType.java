/*
 * Kinds of phone junk with codes 0 to 3, plus lookups from each kind to its title and description
 * string resources.
 */
package model;

import com.valtalix.mz.R;

public enum JunkType {
    TEMP_FILES (0),
    CACHE_JUNK (1),
    RESIDUAL_JUNK (2),
    OBSELETE_APK (3);

    private int mValue;

    private JunkType(int value) {
        this.mValue = value;
    }

    /**
     * Codes outside 0 to 3 return null.
     */
    public static JunkType fromInt(int value) {
        switch (value) {
            case 0: return TEMP_FILES;
            case 1: return CACHE_JUNK;
            case 2: return RESIDUAL_JUNK;
            case 3: return OBSELETE_APK;
        }
        return null;
    }

    public static int getPhoneJunkFileTypeDescriptionText(JunkType junkType) {
        // Switching on a null argument throws NullPointerException.
        switch (junkType) {
            case TEMP_FILES: return R.string.str_temp_files_desc;
            case CACHE_JUNK: return R.string.str_cache_junk_desc;
            case RESIDUAL_JUNK: return R.string.str_residual_junk_desc;
            case OBSELETE_APK: return R.string.str_obsolete_apk_desc;
        }
        // 0 is returned when no case matches. Android never issues 0 as a resource id, so it can
        // stand for "no resource".
        return 0;
    }

    /**
     * Same mapping shape as the description lookup, but it returns the title resource; a null
     * argument also throws.
     */
    public static int getPhoneJunkFileTypeTitleText(JunkType junkType) {
        switch (junkType) {
            case TEMP_FILES: return R.string.temp_files;
            case CACHE_JUNK: return R.string.str_cache_junk;
            case RESIDUAL_JUNK: return R.string.str_residual_junk;
            case OBSELETE_APK: return R.string.str_obsolete_apk;
        }
        return 0;
    }

    public int getValue() {
        return mValue;
    }
}
