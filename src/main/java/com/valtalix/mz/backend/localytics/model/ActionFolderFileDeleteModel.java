/*
 * Holds three String fields for a delete action: type, file type and location. Each is written and
 * read directly through its setter and getter with no checks, and an unset field reads as null.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionFolderFileDeleteModel {

     private String mType;
     private String mFileType;
     private String mLocation;

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }


    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }


}
