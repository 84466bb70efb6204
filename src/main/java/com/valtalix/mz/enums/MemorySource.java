/*
 * Storage backends a file can live on, linked to a Uri scheme string in both directions and to
 * dark and white icons. getScheme and fromScheme are inverses for every constant. Both icon
 * methods read the scheme of a file's Uri, map it through fromScheme, then pick a drawable, so the
 * Uri scheme alone decides a file's icon. Int codes 0 to 7 map back through fromInt.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

public enum MemorySource {

    INTERNAL(0),
    SDCARD(1),
    FENNEDEX(2),
    BOX(3),
    DROPBOX(4),
    GOOGLEDRIVE(5),
    ONEDRIVE(6),
    APPS(7);

    private int mValue;

    MemorySource(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns the constant with the given code for 0 to 7 and null for any other int.
     */
    public static MemorySource fromInt(int value){

        switch (value){
            case 0: return MemorySource.INTERNAL;
            case 1: return MemorySource.SDCARD;
            case 2: return MemorySource.FENNEDEX;
            case 3: return MemorySource.BOX;
            case 4: return MemorySource.DROPBOX;
            case 5: return MemorySource.GOOGLEDRIVE;
            case 6: return MemorySource.ONEDRIVE;
            case 7: return MemorySource.APPS;
        }

        return null;
    }

    /**
     * Every constant has its own scheme, and fromScheme maps each string back to the same
     * constant, so the two switches must be changed together.
     */
    public String getScheme(){

        switch (this){
            case INTERNAL:
                return "internal";
            case SDCARD:
                return "external";
            case FENNEDEX:
                return "fennedex";
            case BOX:
                return "boxscheme" ;
            case DROPBOX:
                return "dropbox" ;
            case GOOGLEDRIVE:
                return "googledrive" ;
            case ONEDRIVE:
                return "onedrive" ;
            case APPS: return "apps";
        }
        return "";
    }

    /**
     * Matching is exact and case-sensitive, as with any Java string switch; an unknown scheme
     * gives null and a null scheme throws NullPointerException at the switch.
     */
    public static MemorySource fromScheme(String scheme){

        switch (scheme){
            case "internal":
                return MemorySource.INTERNAL;
            case "external":
                return MemorySource.SDCARD;
            case "fennedex":
                return MemorySource.FENNEDEX;
            case "boxscheme":
                return MemorySource.BOX;
            case "dropbox":
                return MemorySource.DROPBOX;
            case "googledrive":
                return MemorySource.GOOGLEDRIVE;
            case "onedrive":
                return MemorySource.ONEDRIVE;
            case "apps": return MemorySource.APPS;
        }

        return null;
    }

    /**
     * Starts from the phone icon, which INTERNAL keeps and APPS also keeps since it has no case;
     * an unknown scheme returns 0 instead of a drawable. A Uri with no scheme gives null from
     * getScheme, which fromScheme does not accept.
     */
    public static int getSourceIcon(IFileMetadata fileMetaData) {
        int iconSource = R.drawable.phone_dark;
        MemorySource source = fromScheme(fileMetaData.getUri().getScheme());
        if (source == null)
            return 0;
        switch (source) {
            case INTERNAL:
               break;
            case SDCARD:
                iconSource = R.drawable.sd_card_dark;
                break;
            case FENNEDEX:
                iconSource = R.drawable.dual_drive_dark;
                break;
            case BOX:
                iconSource = R.drawable.box_dark;
                break;
            case DROPBOX:
                iconSource = R.drawable.dropbox_dark;
                break;
            case GOOGLEDRIVE:
                iconSource = R.drawable.google_drive_dark;
                break;
            case ONEDRIVE:
                iconSource = R.drawable.one_drive_dark;
                break;
        }
        return iconSource;
    }

    /**
     * Same selection as getSourceIcon but with white drawables: phone_white for INTERNAL and APPS,
     * 0 for an unknown scheme; keep both switches in step when adding a source.
     */
    public static int getWhiteSourceIcon(IFileMetadata fileMetaData){

        int iconSource = R.drawable.phone_white;
        MemorySource source = fromScheme(fileMetaData.getUri().getScheme());
        if(source == null)
            return 0;

        switch (source) {
            case INTERNAL:
                break;
            case SDCARD:
                iconSource = R.drawable.sdcard_white;
                break;
            case FENNEDEX:
                iconSource = R.drawable.dual_drive_white;
                break;
            case BOX:
                iconSource = R.drawable.box_white;
                break;
            case DROPBOX:
                iconSource = R.drawable.dropbox_white;
                break;
            case GOOGLEDRIVE:
                iconSource = R.drawable.google_drive_white;
                break;
            case ONEDRIVE:
                iconSource = R.drawable.onedrive_white;
                break;
        }
        return iconSource;
    }
}
