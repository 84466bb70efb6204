package com.valtalix.mz.backend.backup.vcard;

/**
 * The kinds of vCard the parsers and the entry constructor know; one kind, the default.
 */
public class VCardConfig {
    public static final int VCARD_TYPE_DEFAULT = 0;

    public static int getVCardTypeFromString(String vcardTypeString) {
        return VCARD_TYPE_DEFAULT;
    }
}
