/*
 * Another "not supported" vCard exception; it is caught by VCardNotSupportedException and
 * VCardException handlers.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {

    public VCardNestedException() {}

    public VCardNestedException(String message) {
        super(message);
    }
}
