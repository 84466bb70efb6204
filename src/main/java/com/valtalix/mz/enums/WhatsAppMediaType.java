/*
 * Kinds of WhatsApp media, each tied to an int code, a media path name and a display string
 * resource. fromMediaPath and getWhatsAppMediaTypePath convert between a type and its path name,
 * and the display lookup gives each type a label. All three switches must cover the same types
 * when one is added.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.R;

public enum WhatsAppMediaType {
    IMAGE(0),
    AUDIO(1),
    VIDEO(2),
    VOICE(3),
    DOCUMENTS(4),
    MISC(5);


    private int mValue;

    WhatsAppMediaType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Codes 0 to 5 return the type whose getValue matches; any other int gives null.
     */
    public static WhatsAppMediaType fromInt(int value) {

        switch (value) {
            case 0:
                return WhatsAppMediaType.IMAGE;
            case 1:
                return WhatsAppMediaType.AUDIO;
            case 2:
                return WhatsAppMediaType.VIDEO;
            case 3:
                return WhatsAppMediaType.VOICE;
            case 4:
                return WhatsAppMediaType.DOCUMENTS;
            case 5:
                return WhatsAppMediaType.MISC;
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive; any other name falls to MISC rather than null, while a
     * null path throws NullPointerException at the string switch.
     */
    public static WhatsAppMediaType fromMediaPath(String mediaPath){

        switch(mediaPath){
            case "WhatsApp Images":
                return WhatsAppMediaType.IMAGE;
            case "WhatsApp Audio":
                return WhatsAppMediaType.AUDIO;
            case "WhatsApp Video":
                return WhatsAppMediaType.VIDEO;
            case "WhatsApp Voice Notes":
                return WhatsAppMediaType.VOICE;
            case "WhatsApp Documents":
                return WhatsAppMediaType.DOCUMENTS;
            default:
                return WhatsAppMediaType.MISC;

        }
    }

    /**
     * Inverse of fromMediaPath for the five named types; MISC and the default return the same
     * literal, which fromMediaPath does not list and so maps back to MISC through its default.
     */
    public static String getWhatsAppMediaTypePath(WhatsAppMediaType whatsAppMediaType){
        switch (whatsAppMediaType){
            case IMAGE: return "WhatsApp Images";
            case AUDIO: return "WhatsApp Audio";
            case VIDEO: return "WhatsApp Video";
            case VOICE: return "WhatsApp Voice Notes";
            case DOCUMENTS: return "WhatsApp Documents";
            case MISC: return "WHATSAPP_MEDIA_MISC_PATH";
            default: return "WHATSAPP_MEDIA_MISC_PATH";
        }
    }

    /**
     * MISC has no case and takes the default other-files string, as would any type added without a
     * case here; a null argument throws NullPointerException.
     */
    public static int getWhatsAppMediaTypeDisplayText(WhatsAppMediaType whatsAppMediaType) {
        switch (whatsAppMediaType) {
            case IMAGE:
                return R.string.str_images;
            case AUDIO:
                return R.string.str_audio;
            case VIDEO:
                return R.string.videos;
            case VOICE:
                return R.string.str_voice;
            case DOCUMENTS:
                return R.string.documents;

            default:
                return R.string.str_other_files;
        }
    }

}
