/*
 * Describes a manual backup transfer with a total size, type, count, destination and status, all
 * strings with plain accessors and no validation. Unlike the automatic backup model, it has no
 * source, day or time fields.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionTransferManualBackupModel {

     /**
      * These instance fields hold the same label values as the restore and automatic backup
      * models. setType and setTransferStatus do not restrict input to them.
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

    public void setTransferStatus(String sTransferStatus) {
        mTransferStatus = sTransferStatus;
    }
    public String getTransferStatus() {
        return mTransferStatus;
    }
}
