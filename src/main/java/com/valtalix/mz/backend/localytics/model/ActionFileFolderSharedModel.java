/*
 * Carries the type, file type, location and shared app name of a share action as four independent
 * String fields, each with a setter and getter. Nothing is validated, and each field stays null
 * until it is set.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionFileFolderSharedModel {

     private String mType;
     private String mFileType;
     private String mLocation;
    private String mSharedAppName;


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

    public void setSharedAppName(String sourceName) {
        mSharedAppName = sourceName;
    }
    public String getSharedAppName() {
        return mSharedAppName;
    }

}
