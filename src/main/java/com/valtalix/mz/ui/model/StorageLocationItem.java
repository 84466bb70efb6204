/*
 * One storage location choice: an image resource id, a string resource id for its label and the
 * MemorySource it stands for, all fixed at construction.
 */
package com.valtalix.mz.ui.model;

import com.valtalix.mz.enums.MemorySource;

public class StorageLocationItem {

    private int mImgResId;
    private int mStringResId;
    private MemorySource memorySource;

    public StorageLocationItem(int imgResId, int stringResId,MemorySource memorySource) {
        this.mImgResId = imgResId;
        this.mStringResId = stringResId;
        this.memorySource = memorySource;
    }

    public int getImgResId() {
        return mImgResId;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public MemorySource getMemorySource() {
        return memorySource;
    }
}
