/*
 * Wraps an existing file's metadata as one junk-file entry, adding a junk category, a display name
 * and selected and deleted flags.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.PhoneJunkFileType;

public class PhoneJunkFileMetaData extends FileMetadata {

    private PhoneJunkFileType mPhoneJunkFileType;
    private String mJunkFileDisplayName;
    private boolean isSelected;
    private boolean isDeleted;

    public PhoneJunkFileMetaData(IFileMetadata phoneJunkFileMetaData, String junkFileDisplayName, PhoneJunkFileType phoneJunkFileType) {
        // The wrapped metadata's own Uri is passed to FileMetadata together with it.
        super(phoneJunkFileMetaData, phoneJunkFileMetaData.getUri());
        this.mJunkFileDisplayName = junkFileDisplayName;
        this.mPhoneJunkFileType = phoneJunkFileType;
        // New entries start selected and not deleted; markDeleted only sets the flag, and nothing
        // here clears it.
        this.isSelected = true;
        this.isDeleted = false;
    }

    public PhoneJunkFileType getPhoneJunkFileType() {
        return mPhoneJunkFileType;
    }

    public String getJunkFileDisplayName() {
        return mJunkFileDisplayName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void markDeleted() {
        isDeleted = true;
    }
}
