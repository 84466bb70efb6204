/*
 * Holds used and total space as longs; the constructor takes used space first, then total, the
 * reverse of the field order.
 */
package com.valtalix.mz.backend.model;

public class MemoryInformation {

    public long mTotalSpace;
    public long mUsedSpace;

    public MemoryInformation(long mUsedSpace, long mTotalSpace) {
        this.mUsedSpace = mUsedSpace;
        this.mTotalSpace = mTotalSpace;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public long getUsedSpace() {
        return mUsedSpace;
    }

}
