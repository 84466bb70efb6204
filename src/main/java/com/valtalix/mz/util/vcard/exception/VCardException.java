/*
 * Root checked exception of the vCard exception hierarchy, with optional message constructor.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardException extends Exception {

    public VCardException() {}

    public VCardException(String message) {
        super(message);
    }
}
