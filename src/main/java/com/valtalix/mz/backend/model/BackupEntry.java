/*
 * Holds one backed-up item's identifier, its original and stored paths, its byte size and a
 * contact count, which Gson serializes under the short keys in its annotations. The constructor
 * fixes the four core values, and only the contact count can change later.
 */
package com.valtalix.mz.backend.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BackupEntry implements Serializable
{
    @Expose
    @SerializedName("id")
    private String mId;
    @Expose
    @SerializedName("oP")
    private String mOriginalPath;
    @Expose
    @SerializedName("dP")
    private String mPath;
    @Expose
    @SerializedName("s")
    private long mSize;
    @Expose
    @SerializedName("tC")
    private int mContacts;

    public BackupEntry(String id, String originalPath, String path, long size)
    {
        mId = id;
        mOriginalPath = originalPath;
        mPath = path;
        mSize = size;
    }

    public String getId()
    {
        return mId;
    }

    public String getOriginalPath()
    {
        return mOriginalPath;
    }

    public String getPath()
    {
        return mPath;
    }

    public long getSize()
    {
        return mSize;
    }

    public int getNumberOfContacts()
    {
        return mContacts;
    }

    public void setNumberOfContacts(int contacts)
    {
        mContacts = contacts;
    }
}
