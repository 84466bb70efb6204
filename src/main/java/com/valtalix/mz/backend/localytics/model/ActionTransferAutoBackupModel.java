/*
 * Holds the details of an automatic backup transfer as strings: size, type, count, source and
 * destination, a backup day and time, and a status. Each setter overwrites its field with no
 * checks, and each getter returns it, or null if never set, so a caller fills in the fields before
 * the object is read.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionTransferAutoBackupModel {

     /**
      * These instance-level labels have the same values as those in the manual and restore backup
      * models. Nothing here checks mType or mTransferStatus against them.
      */
     public final String SUCCESS = "Success";
     public final String FAILURE = "Failure";
     public final String TYPE_PHOTO = "Photos";
     public final String TYPE_MUSIC = "Music";
     public final String TYPE_VIDEOS = "Videos";
     public final String TYPE_DOCUMENTS = "Documents";
     public final String TYPE_CONTACTS = "Contacts";
     public final String TYPE_ALL ="All";


     private  String mTotalTransferSize;
     private String mType;
     private String mTotalCount;
     private String mFileDestination;
     private String mFileSource;
     /**
      * Day and time are kept as two separate strings with no parsing, so values such as "Monday"
      * and "10:30" are stored and returned exactly as given.
      */
     private String mBackUpDay;
     private String mBackUpTime;
     private String mTransferStatus;

    public void setTotalTransferSize(String size) {
        mTotalTransferSize = size;
    }

    public String getTotalTransferSize() {
        return mTotalTransferSize;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setTotalCount(String count) {
        mTotalCount = count;
    }
    public String getTotalCount() {
        return mTotalCount;
    }

    public void setFileDestination(String sFilePath) {
        mFileDestination = sFilePath;
    }
    public String getFileDestination() {
        return mFileDestination;
    }


    public void setBackUpDay(String sBackUpDay) {
        mBackUpDay = sBackUpDay;
    }
    public String getBackUpDay() {
        return mBackUpDay;
    }

    public void setBackUpTime(String sBackUpTime) {
        mBackUpTime = sBackUpTime;
    }
    public String getBackUpTime() {
        return mBackUpTime;
    }

    public void setFileSource(String sFileSource) {
        mFileSource = sFileSource;
    }
    public String getFileSource() {
        return mFileSource;
    }

    public void setTransferStatus(String sTransferStatus) {
        mTransferStatus = sTransferStatus;
    }

    public String getTransferStatus() {
        return mTransferStatus;
    }
}
