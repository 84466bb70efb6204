/*
 * Sorts a document into a type by its file extension and maps each type to a display string
 * resource. fromExtension lowercases the extension, checks the FileExtensions sets in a fixed
 * order and falls back to OTHER.
 */
package model;

import com.valtalix.mz.R;

import app.files.FileExtensions;

public enum DocumentType {
    ALL,
    DOC,
    PDF,
    TEXT,
    XLS,
    PPT,
    OTHER;

    public static DocumentType fromExtension(String extension) {
        // The extension must be non-null; lowercasing means "PDF" is looked up as "pdf".
        String lowerExtension = extension.toLowerCase();

        // The checks run in this order, so an extension found in more than one set gets the first
        // matching type.
        if (FileExtensions.getDocExtensions().contains(lowerExtension))
            return DOC;

        if (FileExtensions.getPdfExtensions().contains(lowerExtension))
            return PDF;

        if( FileExtensions.getTextExtensions().contains(lowerExtension))
            return TEXT;

        if(FileExtensions.getXlsExtensions().contains(lowerExtension))
            return XLS;

        if (FileExtensions.getPptExtensions().contains(lowerExtension))
            return PPT;

        return OTHER;
    }

    public static int getDocumentTypeStringResourceId (DocumentType documentType) {

        switch (documentType) {
            case DOC:
                return R.string.document_type_doc;
            case PDF:
                return R.string.document_type_pdf;
            case XLS:
                return R.string.document_type_xls;
            case TEXT:
                return R.string.document_type_text;
            case PPT:
                return R.string.document_type_ppt;
            case OTHER:
                return R.string.document_type_other;
            // ALL is the only type without its own case, so it lands here.
            default:
                return R.string.document_type_all;
        }

    }

}
