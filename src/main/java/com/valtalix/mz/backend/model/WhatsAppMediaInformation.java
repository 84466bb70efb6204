/*
 * Groups media files of one WhatsAppMediaType with a selected count and selected size. The count
 * starts at the list size and the size comes from the caller. setSelected recomputes both by
 * walking the list and setting each item's own flag. The plain setters let callers adjust either
 * value directly.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.WhatsAppMediaType;

import java.io.Serializable;
import java.util.List;

public class WhatsAppMediaInformation implements Serializable {
    
    private WhatsAppMediaType mMediaType;
    private List<IFileMetadata> mWhatsAppMediaFileMetadataList;
    /**
     * Package-private; isSelected reports true while this is above zero, meaning at least one item
     * is selected.
     */
    int mSelectedCount;
    private long mSelectedSize;


    public WhatsAppMediaInformation(WhatsAppMediaType whatsAppMediaType, List<IFileMetadata> mWhatsAppMediaFileMetadataList, long mSelectedSize) {
        this.mMediaType = whatsAppMediaType;
        this.mWhatsAppMediaFileMetadataList = mWhatsAppMediaFileMetadataList;
        this.mSelectedCount = mWhatsAppMediaFileMetadataList.size();
        this.mSelectedSize = mSelectedSize;
    }

    public List<IFileMetadata> getWhatsAppMediaFileMetadataList() {
        return mWhatsAppMediaFileMetadataList;
    }

    public WhatsAppMediaType getWhatsAppMediaType() {
        return mMediaType;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public int getTotalCount() {
        return mWhatsAppMediaFileMetadataList.size();
    }

    public long getSelectedSize() {
        return mSelectedSize;
    }

    public boolean isSelected() {
        return mSelectedCount > 0;
    }

    public void setSelectedCount(int mSelectedCount) {
        this.mSelectedCount = mSelectedCount;
    }

    public void setSelectedSize(long mSelectedSize) {
        this.mSelectedSize = mSelectedSize;
    }

    public void setSelected(boolean isChecked) {
        int currentSelectedCount = 0;
        long currentSelectedSize = 0;
        for (IFileMetadata fileMetadata : mWhatsAppMediaFileMetadataList) {
            ((WhatsAppMediaFileMetaData) fileMetadata).setSelected(isChecked);
            // Only checked items are summed, so unchecking yields 0 and 0; checking three files of
            // 10, 20 and 30 bytes gives count 3 and size 60.
            if (isChecked) {
                currentSelectedCount++;
                currentSelectedSize += fileMetadata.getSize();
            }
        }
        mSelectedCount = currentSelectedCount;
        mSelectedSize = currentSelectedSize;
    }

}
