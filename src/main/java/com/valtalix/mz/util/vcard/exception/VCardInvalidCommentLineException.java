/*
 * Narrower kind of VCardInvalidLineException; handlers for invalid lines or any VCardException
 * also receive it.
 */
package com.valtalix.mz.util.vcard.exception;

public class VCardInvalidCommentLineException extends VCardInvalidLineException {

    public VCardInvalidCommentLineException() {}

    public VCardInvalidCommentLineException(String message) {
        super(message);
    }
}
