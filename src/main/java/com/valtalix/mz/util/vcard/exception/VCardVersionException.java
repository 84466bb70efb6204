/*
 * Checked vCard exception sitting directly under VCardException, with no subclasses shown.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardVersionException extends VCardException {

    public VCardVersionException () {}

    public VCardVersionException (String message) {
        super(message);
    }
}
