/*
 * Sorts a document file into a subtype by matching its extension against the extension sets from
 * FileExtensionMapper.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.backend.FileExtensionMapper;

public enum DocumentType {
    DOC,
    PDF,
    TEXT,
    XLS,
    PPT,
    OTHER;

    /**
     * Lower-cases the extension, then tests the DOC, PDF, text, XLS and PPT sets in that order, so
     * the first set that holds it wins and no match gives OTHER; the argument must not be null,
     * since toLowerCase is called on it.
     */
    public static DocumentType fromExtension(String extension) {

        extension = extension.toLowerCase();
        if (FileExtensionMapper.getDocExtensions().contains(extension)) {
            return DOC;
        } else if (FileExtensionMapper.getPDFExtensions().contains(extension)) {
            return PDF;
        } else if (FileExtensionMapper.getTextExtensions().contains(extension)) {
            return TEXT;
        } else if (FileExtensionMapper.getXLSExtensions().contains(extension)) {
            return XLS;
        } else if (FileExtensionMapper.getPPTExtensions().contains(extension)) {
            return PPT;
        }
        return OTHER;
    }

}
