/*
 * Value object describing one storage source for display: its MemorySource, drawable and string
 * resource ids, three memory strings, a progress value and a buy-now flag. Everything is set in
 * the constructor and only read back through getters, with no setters. Being Serializable, it can
 * go through Java serialization whole, since its enum and String fields are serializable too.
 */
package com.valtalix.mz.ui.adapter;

import com.valtalix.mz.enums.MemorySource;

import java.io.Serializable;

public class MemorySourceItem implements Serializable {

    private int mStorageTypeImgResourceId;
    private int mStorageTypeStringResourceId;
    private String mTotalMemory;
    private String mAvailableMemory;
    private String mUsedMemory;
    private MemorySource mMemorySource;
    private boolean mShouldShowBuyNow;
    private int mProgressVal;

    /**
     * Memory values arrive as strings already formatted by the caller; none is parsed or checked
     * here, and progressVal is stored without a range check.
     */
    public MemorySourceItem(MemorySource memorySource, boolean shouldShowBuyNow, int storageTypeImgResourceId, int storageTypeStringResourceId, int progressVal, String totalMemory, String availableMemory, String usedMemory) {
        mMemorySource = memorySource;
        mShouldShowBuyNow = shouldShowBuyNow;
        mStorageTypeImgResourceId = storageTypeImgResourceId;
        mProgressVal = progressVal;
        mStorageTypeStringResourceId = storageTypeStringResourceId;
        mTotalMemory = totalMemory;
        mAvailableMemory = availableMemory;
        mUsedMemory = usedMemory;
    }

    public int getStorageTypeStringResourceId() {
        return mStorageTypeStringResourceId;
    }

    public String getTotalMemory() {
        return mTotalMemory;
    }

    public String getAvailableMemory() {
        return mAvailableMemory;
    }

    public String getUsedMemory() {
        return mUsedMemory;
    }

    public MemorySource getMemorySource() {
        return mMemorySource;
    }

    public boolean isShouldShowBuyNow() {
        return mShouldShowBuyNow;
    }

    public int getStorageTypeImgResourceId() {
        return mStorageTypeImgResourceId;
    }

    public int getProgressVal() {
        return mProgressVal;
    }
}
