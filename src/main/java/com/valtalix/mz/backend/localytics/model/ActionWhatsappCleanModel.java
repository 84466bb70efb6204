/*
 * Holds the source, file total, size, status and type of a clean action as strings. Each is set
 * and read through its own accessor with no checks.
 */
package com.valtalix.mz.backend.localytics.model;

public class ActionWhatsappCleanModel {
    private String mSource;
    /**
     * Read and written only through setTotalNumberOfFiles and getTotalNumberOfFiles. Until it is
     * set, the getter returns null.
     */
    private String mTotal;
    private String mSize;
    private String mTransferStatus;
    private String mType;

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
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
