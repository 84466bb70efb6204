/*
 * Checked exception in the vCard "not supported" family; callers catching
 * VCardNotSupportedException or VCardException also catch it.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardAgentNotSupportedException extends VCardNotSupportedException {

    public VCardAgentNotSupportedException() {}

    public VCardAgentNotSupportedException(String message) {
        super(message);
    }
}
