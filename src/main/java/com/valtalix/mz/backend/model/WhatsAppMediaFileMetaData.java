/*
 * Wraps file metadata as one WhatsApp media entry. The sent flag is fixed at construction, the
 * selected flag starts true, and the deleted flag starts false and can only be set.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class WhatsAppMediaFileMetaData extends FileMetadata {

    private boolean isSelected;
    private boolean isDeleted;
    private boolean isSentMedia;

    public WhatsAppMediaFileMetaData(IFileMetadata fileMetadata, boolean isSentMedia) {
        super(fileMetadata, fileMetadata.getUri());
        this.isSelected = true;
        this.isSentMedia = isSentMedia;
        this.isDeleted = false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSentMedia() {
        return isSentMedia;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void markDeleted() {
        isDeleted = true;
    }
}
