/*
 * Checked vCard exception for bad lines; VCardInvalidCommentLineException extends it, and it
 * extends VCardException.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardInvalidLineException extends VCardException {

    public VCardInvalidLineException() {}

    public VCardInvalidLineException(String message) {
        super(message);
    }
}
