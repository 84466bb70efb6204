/*
 * Groups backup entries into five category lists and, at construction, records their combined byte
 * size, their entry count, the device's Android ID and the current time. Gson serializes the
 * annotated fields under short keys. The attached file metadata has no annotation and is reached
 * only through its setter and getter. The totals are computed once, so the lists must be complete
 * before the constructor runs.
 */
package com.valtalix.mz.backend.model;

import android.provider.Settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.io.Serializable;
import java.util.List;

public class BackupModel implements Serializable
{
    @Expose
    @SerializedName("pL")
    private final List<BackupEntry> mPhotos;
    @Expose
    @SerializedName("aL")
    private final List<BackupEntry> mAudio;
    @Expose
    @SerializedName("vL")
    private final List<BackupEntry> mVideos;
    @Expose
    @SerializedName("dL")
    private final List<BackupEntry> mDocuments ;
    @Expose
    @SerializedName("cS")
    private final List<BackupEntry> mContacts ;
    @Expose
    @SerializedName("tS")
    private final long mTotalSize ;
    @Expose
    @SerializedName("tF")
    private final long mTotalFiles ;
    @Expose
    @SerializedName("dI")
    private final String mDeviceId ;
    @Expose
    @SerializedName("bD")
    private long mDate;

    private FileMetadata mFileMetadata;

    public BackupModel(List<BackupEntry> photos, List<BackupEntry> audio, List<BackupEntry> videos,
                       List<BackupEntry> documents, List<BackupEntry> contacts)
    {
        mPhotos = photos;
        mAudio = audio;
        mVideos = videos;
        mDocuments = documents;
        mContacts = contacts;

        // Null lists count as empty. For example, photos of 100 and 200 bytes with every other
        // list null give a total size of 300 and a file count of 2. These totals are final, so
        // later changes to the lists do not update them.
        mTotalSize = (getTotalSize(photos) + getTotalSize(audio) + getTotalSize(videos) +
            getTotalSize(documents) + getTotalSize(contacts));
        mTotalFiles = (getTotalFiles(photos) + getTotalFiles(audio) + getTotalFiles(videos) +
            getTotalFiles(documents) + getTotalFiles(contacts));
        // Reads ANDROID_ID through the application context from BaseApp, so that context must
        // exist before a model is built.
        mDeviceId = Settings.Secure.getString(BaseApp.getContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);

        // Defaults to the creation time in epoch milliseconds; setDate is the only way to change
        // it.
        mDate = System.currentTimeMillis();
    }

    private long getTotalFiles(List<BackupEntry> backupEntryList)
    {
        long size = 0;

        if (backupEntryList != null)
        {
            size = backupEntryList.size();
        }

        return size;
    }

    private long getTotalSize(List<BackupEntry> backupEntryList)
    {
        long size = 0;

        if (backupEntryList != null)
        {
            for (BackupEntry backupEntry : backupEntryList)
            {
                // Sums getSize over every entry; each element must be non-null or this line
                // throws.
                size += backupEntry.getSize();
            }
        }

        return size;
    }

    public List<BackupEntry> getPhotos()
    {
        return mPhotos;
    }

    public List<BackupEntry> getAudio()
    {
        return mAudio;
    }

    public List<BackupEntry> getVideos()
    {
        return mVideos;
    }

    public List<BackupEntry> getDocuments()
    {
        return mDocuments;
    }

    public List<BackupEntry> getContacts()
    {
        return mContacts;
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    public long getTotalFiles()
    {
        return mTotalFiles;
    }

    public IFileMetadata getFileMetadata()
    {
        return mFileMetadata;
    }

    public void setFileMetadata(FileMetadata fileMetadata)
    {
        mFileMetadata = fileMetadata;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public long getDate()
    {
        return mDate;
    }

    public void setDate(long date)
    {
        mDate = date;
    }
}
