/*
 * Bundles used and total space as longs with a list of detail entries, all passed to the
 * constructor and read back through getters.
 */
package com.valtalix.mz.backend.localytics.model;

import com.valtalix.mz.backend.model.MemoryDetailInformation;

import java.util.List;

public class MemoryInfoModel {

    public List<MemoryDetailInformation> memoryDetailInformation;

    public long mUsedSpace;
    public long mTotalSpace;

    /**
     * The list reference is stored as passed, so later changes to that list show through
     * getMemoryDetailInformation. The fields are public and can also be reassigned directly.
     */
    public MemoryInfoModel(long usedSpace, long totalSpace, List<MemoryDetailInformation> memoryDetailInfo) {
        this.mUsedSpace = usedSpace;
        this.mTotalSpace = totalSpace;
        this.memoryDetailInformation = memoryDetailInfo;
    }

    public long getTotalSpace() {
        return mTotalSpace;
    }

    public long getUsedSpace() {
        return mUsedSpace;
    }

    public List<MemoryDetailInformation> getMemoryDetailInformation() {
        return memoryDetailInformation;
    }
}
