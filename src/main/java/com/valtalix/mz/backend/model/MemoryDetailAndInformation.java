/*
 * Pairs used and total space with a list of per-item details, exposed through both public fields
 * and getters.
 */
package com.valtalix.mz.backend.model;

import java.util.List;

public class MemoryDetailAndInformation {
    public long mUsedSpace;
    public long mTotalSpace;
    public List<MemoryDetailInformation> memoryDetailInformationList;

    /**
     * Keeps the caller's list reference uncopied, so getItemsList returns that same list. Nothing
     * checks that used space fits within total space.
     */
    public MemoryDetailAndInformation(long usedSpace, long totalSpace, List<MemoryDetailInformation> memoryDetailInformationList) {
        this.mUsedSpace = usedSpace;
        this.mTotalSpace = totalSpace;
        this.memoryDetailInformationList = memoryDetailInformationList;
    }

    public List<MemoryDetailInformation> getItemsList() {
        return memoryDetailInformationList;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public long getUsedSpace() {
        return mUsedSpace;
    }
}
