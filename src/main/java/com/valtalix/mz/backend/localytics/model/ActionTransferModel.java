/*
 * Holds one transfer action's source, destination, size, file total, status and type as strings.
 * The setters and getters store and return the values unchanged.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionTransferModel {
    private String mSource;
    private  String mFileDestination;
    private String mSize;
    /**
     * The field is named mTotal but is exposed through setTotalNumberOfFiles and
     * getTotalNumberOfFiles, so code searching for a getTotal accessor will not find it.
     */
    private String mTotal;
    private String mTransferStatus;
    private String mType;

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

    public void setTotalNumberOfFiles(String total) {
        mTotal = total;
    }
    public String getTotalNumberOfFiles() {
        return mTotal;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getSize() {
        return mSize;
    }

    public void setTransferStatus(String status) {
        mTransferStatus = status;
    }
    public String getTransferStatus() {
        return mTransferStatus;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
