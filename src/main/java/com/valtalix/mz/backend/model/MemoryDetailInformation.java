/*
 * Mutable tally of how many files of one FileType there are and their combined size; the type is
 * fixed at construction while the count and size can be replaced through the setters.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.enums.FileType;

public class MemoryDetailInformation {


    private final FileType mFileType;
    private long mCount;
    private long mSize;

    public MemoryDetailInformation(FileType fileType, long mCount, long mSize) {
        this.mFileType = fileType;
        this.mCount = mCount;
        this.mSize = mSize;
    }


    public FileType getFileType() {
        return mFileType;
    }

    public long getCount() {
        return mCount;
    }

    public long getSize() {
        return mSize;
    }

    public void setCount(long mCount) {
        this.mCount = mCount;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }
}
