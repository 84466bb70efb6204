/*
 * Categories of junk files found on the phone, each with an int code plus a title and a
 * description string resource. fromInt turns codes 0 to 2 back into their category and gives null
 * for any other int. The two text lookups switch on the same three constants.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.R;

public enum PhoneJunkFileType {
    CACHE_JUNK(0),
    RESIDUAL_JUNK(1),
    OBSELETE_APK(2);
    private int mValue;

    PhoneJunkFileType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    public static PhoneJunkFileType fromInt(int value){
        switch (value){
            case 0: return PhoneJunkFileType.CACHE_JUNK;
            case 1: return PhoneJunkFileType.RESIDUAL_JUNK;
            case 2: return PhoneJunkFileType.OBSELETE_APK;
        }
        return null;
    }

    /**
     * Each category returns its own title; the trailing 0 is reached only if a constant lacks a
     * case here, and a null argument throws NullPointerException.
     */
    public static int getPhoneJunkFileTypeTitleText(PhoneJunkFileType phoneJunkFileType) {

        switch (phoneJunkFileType) {
            case CACHE_JUNK:
                return R.string.str_cache_junk;
            case RESIDUAL_JUNK:
                return R.string.str_residual_junk;
            case OBSELETE_APK:
                return R.string.str_obsolete_apk;
        }
        return 0;
    }

    /**
     * Mirrors the title lookup with description strings, so a new category needs a case in both.
     */
    public static int getPhoneJunkFileTypeDescriptionText(PhoneJunkFileType phoneJunkFileType) {

        switch (phoneJunkFileType) {
            case CACHE_JUNK:
                return R.string.str_cache_junk_desc;
            case RESIDUAL_JUNK:
                return R.string.str_residual_junk_desc;
            case OBSELETE_APK:
                return R.string.str_obsolete_apk_desc;
        }
        return 0;
    }
}
