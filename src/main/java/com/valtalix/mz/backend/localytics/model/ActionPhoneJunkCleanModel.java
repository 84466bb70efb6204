/*
 * Collects the results of a junk clean as four strings: three per-category clean counts and a
 * total clean size. Setters store values as given, and getters return them, or null until set.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionPhoneJunkCleanModel {

    private String mCacheFilesCleanCount;
    private String mResidualJunkFilesCleanCount;
    private String mObsoluteApkFilesCleanCount;
    /**
     * The total size is a separate string, not computed from the three counts, so callers must set
     * it themselves. The class does not keep it consistent with them.
     */
    private String mTotalCleanSize;

    public String getCacheFilesCleanCount() {
        return mCacheFilesCleanCount;
    }

    public void setCacheFilesCleanCount(String cacheFilesCleanCount) {
        mCacheFilesCleanCount = cacheFilesCleanCount;
    }

    public String getResidualJunkFilesCleanCount() {
        return mResidualJunkFilesCleanCount;
    }

    public void setResidualJunkFilesCleanCount(String residualJunkFilesCleanCount) {
        mResidualJunkFilesCleanCount = residualJunkFilesCleanCount;
    }

    public String getObsoluteApkFilesCleanCount() {
        return mObsoluteApkFilesCleanCount;
    }

    public void setObsoluteApkFilesCleanCount(String obsoluteApkFilesCleanCount) {
        mObsoluteApkFilesCleanCount = obsoluteApkFilesCleanCount;
    }

    public String getTotalCleanSize() {
        return mTotalCleanSize;
    }

    public void setTotalCleanSize(String totalCleanSize) {
        mTotalCleanSize = totalCleanSize;
    }
}
