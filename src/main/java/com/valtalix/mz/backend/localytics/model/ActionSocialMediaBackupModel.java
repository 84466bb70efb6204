/*
 * Records a social media backup action: a source, a destination, photo and video counts, a size
 * and a transfer status. Each is a string set and read through its own accessor pair.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionSocialMediaBackupModel {

     /**
      * Instance constants, reachable only through an object. Nothing in the class checks stored
      * values against them, so any string is stored as given.
      */
     public final String SUCCESS = "Success";
     public final String FAILURE = "Failure";
     public final String TYPE_FACEBOOK = "Facebook";
     public final String TYPE_INSTAGRAM = "Instagram";
     public final String TYPE_GOOGLE_PHOTOS = "Google Photos";
     public final String TYPE_ALL = "All";

     private String mSource;
     private String mFileDestination;
     /**
      * Photo and video counts are held separately from mSize. None of the three is derived from
      * the others, so callers set each one.
      */
     private String mNumberOfPhotos;
     private String mNumberOfVideos;
     private String mSize;
     private String mTransferStatus;

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setFileDestination(String destination) {
        mFileDestination = destination;
    }

    public String getFileDestination() {
        return mFileDestination;
    }
    public void setNumberOfPhotos(String size) {
        mNumberOfPhotos = size;
    }

    public String getNumberOfPhotos() {
        return mNumberOfPhotos;
    }

    public void setNumberOfVideos(String size) {
        mNumberOfVideos = size;
    }

    public String getNumberOfVideos() {
        return mNumberOfVideos;
    }

    public void setTransferStatus(String status) {
        mTransferStatus = status;
    }
    public String getTransferStatus() {
        return mTransferStatus;
    }

    public void setSize(String size) {
        mSize = size;
    }
    public String getSize() {
        return mSize;
    }

}
