/*
 * Mid-level vCard exception; the agent and nested exceptions extend it, and it extends
 * VCardException.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardNotSupportedException extends VCardException {

    public VCardNotSupportedException () {}

    public VCardNotSupportedException (String message) {
        super(message);
    }
}
