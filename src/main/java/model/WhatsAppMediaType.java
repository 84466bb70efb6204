/*
 * Groups WhatsApp media by folder name and converts between types, integer codes, folder path
 * strings and display string resources. fromMediaPath and getWhatsAppMediaTypePath are inverses
 * for the five named folders, and any other folder name becomes MISC.
 */
package model;

import com.valtalix.mz.R;

public enum WhatsAppMediaType {

    IMAGE (0),
    AUDIO (1),
    VIDEO (2),
    VOICE (3),
    DOCUMENTS (4),
    MISC (5);

    private int mValue;

    private WhatsAppMediaType(int value) {
        this.mValue = value;
    }

    /**
     * Codes outside 0 to 5 return null.
     */
    public static WhatsAppMediaType fromInt(int value) {
        switch (value) {
            case 0:
                return IMAGE;

            case 1:
                return AUDIO;

            case 2:
                return VIDEO;

            case 3:
                return VOICE;

            case 4:
                return DOCUMENTS;

            case 5:
                return MISC;

        }
        return null;
    }

    public static WhatsAppMediaType fromMediaPath(String mediaPath) {
        // The match is exact and case-sensitive, so "whatsapp images" maps to MISC; a null path
        // throws NullPointerException.
        switch (mediaPath) {

            case "WhatsApp Images":
                return IMAGE;

            case "WhatsApp Audio":
                return AUDIO;

            case "WhatsApp Video":
                return VIDEO;

            case "WhatsApp Voice Notes":
                return VOICE;

            case "WhatsApp Documents":
                return DOCUMENTS;

            default:
                return MISC;
        }
    }

    public static int getWhatsAppMediaTypeDisplayText(WhatsAppMediaType whatsAppMediaType) {

        // MISC has no case and falls through to the other-files string below; a null argument
        // throws NullPointerException.
        switch (whatsAppMediaType) {
            case IMAGE:
                return R.string.str_images;
                
            case VOICE:
                return R.string.str_voice;

            case VIDEO:
                return R.string.videos;

            case AUDIO:
                return R.string.str_audio;

            case DOCUMENTS:
                return R.string.documents;
        }

        return R.string.str_other_files;
    }

    public static String getWhatsAppMediaTypePath(WhatsAppMediaType whatsAppMediaType) {

        switch (whatsAppMediaType) {
            case IMAGE:
                return "WhatsApp Images";

            case VOICE:
                return "WhatsApp Voice Notes";

            case VIDEO:
                return "WhatsApp Video";

            case AUDIO:
                return "WhatsApp Audio";

            case DOCUMENTS:
                return "WhatsApp Documents";
        }

        // MISC's path is this fixed string rather than a folder name, so passing it to
        // fromMediaPath yields MISC again through the default case.
        return "WHATSAPP_MEDIA_MISC_PATH";
    }

    public int getValue() {
        return mValue;
    }
}
