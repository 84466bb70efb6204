/*
 * Groups junk files of one category with a selected count, a selected size and a list-visibility
 * flag. The count starts equal to the list size, so every item begins selected. The selection
 * checks compare that count with the list's current size.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.PhoneJunkFileType;

import java.io.Serializable;
import java.util.List;

public class PhoneJunkInformation implements Serializable{
    
    private PhoneJunkFileType mPhoneJunkFileType;
    private List<IFileMetadata> mPhoneJunkFileMetadataList;
    /**
     * Package-private, unlike the other fields; nothing here recounts it, so callers keep it in
     * step with the list through setSelectedCount.
     */
    int mSelectedCount;
    private long mSelectedSize;
    private boolean mIsListVisisble=false;

    public PhoneJunkInformation(PhoneJunkFileType mPhoneJunkFileType, List<IFileMetadata> mPhoneJunkFileMetadataList, long mSelectedSize) {
        this.mPhoneJunkFileType = mPhoneJunkFileType;
        this.mPhoneJunkFileMetadataList = mPhoneJunkFileMetadataList;
        // Requires a non-null list. The selected size, however, is taken from the caller rather
        // than summed from the list.
        this.mSelectedCount = mPhoneJunkFileMetadataList.size();
        this.mSelectedSize = mSelectedSize;
    }

    public List<IFileMetadata> getPhoneJunkFileMetadataList() {
        return mPhoneJunkFileMetadataList;
    }

    public PhoneJunkFileType getPhoneJunkFileType() {
        return mPhoneJunkFileType;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public int getTotalCount() {
        return mPhoneJunkFileMetadataList.size();
    }

    public long getSelectedSize() {
        return mSelectedSize;
    }

    public boolean isAllSelected() {
        // Compares with the list's current size, so if an item is added to the returned list after
        // construction, a count of 3 against 4 items reads as not all selected.
        return mSelectedCount == mPhoneJunkFileMetadataList.size();
    }

    public boolean isNoneSelected() {
        return mSelectedCount == 0;
    }

    public void setSelectedCount(int mSelectedCount) {
        this.mSelectedCount = mSelectedCount;
    }

    public void setSelectedSize(long mSelectedSize) {
        this.mSelectedSize = mSelectedSize;
    }

    public void setListVisible(boolean listVisisble) {
        this.mIsListVisisble = listVisisble;
    }

    public boolean isListVisible() {
        return mIsListVisisble;
    }
}
