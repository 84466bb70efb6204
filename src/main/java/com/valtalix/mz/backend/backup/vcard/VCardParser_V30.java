package com.valtalix.mz.backend.backup.vcard;

/**
 * Reads vCard 3.0 cards, which the 2.1 parser refuses.
 */
public class VCardParser_V30 extends VCardParser_V21 {
    @Override
    protected String getVersion() {
        return "3.0";
    }
}
