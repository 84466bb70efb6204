/*
 * Checked exception with an optional detail message; callers must catch or declare it.
 */
package com.valtalix.mz.cloud.gdocs;

public class DocumentListException extends Exception {

	public DocumentListException() {
		super();
	}

	public DocumentListException(String detailMessage) {
		super(detailMessage);
	}
}
