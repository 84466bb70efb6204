/*
 * Holds one browsing event as plain strings: seven count fields, a format, a time spent and a
 * source. Every field starts as null, and each setter stores its argument as given, with no
 * parsing, checking or trimming. Callers therefore fill in the fields before reading them, and any
 * numeric meaning is left to whoever reads the getters.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionBrowsingModel {
    /**
     * The counts are kept as String, not numbers, so a value such as "12" is stored and returned
     * exactly as given. A getter called before its setter returns null.
     */
    private String mPhoneCount;
   private String mSDCardCount;
   private String mFenneDexCount;
   private String mBoxCount;
   private String mDropBoxCount;
   private String mGoogleDriveCount;
   private String mOneDriveCount;
   private String mFormat;
   private String mTimeSpent;
   private String mSource;
    public void setPhoneCount(String phoneCount) {
        mPhoneCount = phoneCount;
    }
    public String getPhoneCount() {
        return mPhoneCount;
    }
    public void setSDCardCount(String count) {
        mSDCardCount = count;
    }
    public String getSDCardCount() {
        return mSDCardCount;
    }
    public void setFenneDexCount(String count) {
        mFenneDexCount = count;
    }
    public String getFenneDexCount() {
        return mFenneDexCount;
    }
    public void setBoxCount(String count) {
        mBoxCount = count;
    }
    public String getBoxCount() {
        return mBoxCount;
    }
    public void setDropBoxCount(String count) {
        mDropBoxCount = count;
    }

    public String getDropBoxCount() {
        return mDropBoxCount;
    }

    public void setGoogleDriveCount(String count) {
        mGoogleDriveCount = count;
    }
    public String getGoogleDriveCount() {
        return mGoogleDriveCount;
    }
    public void setOneDriveCount(String count) {
        mOneDriveCount = count;
    }
    public String getOneDriveCount() {
        return mOneDriveCount;
    }
    public void setFormat(String format) {
        mFormat = format;
    }
    public String getFormat() {
        return mFormat;
    }
    public void setTimeSpent(String timeSpent) {
        mTimeSpent = timeSpent;
    }
    public String getTimeSpent() {
        return mTimeSpent;
    }
    public void setSource(String source) {
        mSource = source;
    }
    public String getSource() {
        return mSource;
    }

}
