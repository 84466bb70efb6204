/*
 * Mutable holder for the figures of one file transfer: where it went, its type and status, and its
 * total size. It also holds counts per file category and per origin, the backup day and time, and
 * how many files succeeded or failed. Each field has a plain setter and getter with no validation,
 * so a field stays null, or 0 for the size, until its setter is called. The label constants give
 * fixed strings that callers can store through the String setters.
 */
package com.valtalix.mz.backend.localytics.model;

public class TransferSummary
{
    /**
     * These labels are final instance fields, not static, so they are read through an object; for
     * example, summary.SUCCESS yields "Success".
     */
    public final String SUCCESS="Success";
    public final String FAILURE="Failure";
    public final String AUTO_BACKUP="Auto Backup";
    public final String MANUAL_BACKUP="Manual Backup";
    public final String COPY="Copy";
    public final String MOVE="Move";

    /**
     * Destination, type and status are free-form strings, and nothing ties them to the label
     * constants above.
     */
    private String mFileDestination;

    private String mTransferType;

    private String mTransferStatus;

    /**
     * This is the only numeric field. It holds whatever long the caller passes and defaults to 0.
     */
    private long mTotalTransferSize;

    /**
     * Category counts are kept as Strings, so no arithmetic happens here: setPhotosCount("3")
     * stores "3", getPhotosCount returns that same text, and an unset count reads back as null.
     */
    private String mPhotosCount;

    private String mVideosCount;

    private String mMusicCount;

    private String mAppsCount;

    private String mDocumentCount;

    private String mMiscCount;

    private String mZipFileCount;

    private String mContactsCount;

    /**
     * Origin counts are also unparsed strings, one per source named by the field.
     */
    private String mOriginPhoneCount;

    private String mOriginSDCardCount;

    private String mOriginFenneDexCount;

    private String mOriginBoxCount;

    private String mOriginDropBoxCount;

    private String mOriginGoogleDriveCount;

    private String mOriginOneDriveCount;

    /**
     * The backup day and time are stored as separate strings, with no format enforced.
     */
    private String mBackUpDay;

    private String mBackUpTime;

    /**
     * Success and failure totals are strings too, and nothing checks that they agree with the
     * category counts.
     */
    private String mNumberOfSuccessFiles;

    private String mNumberOfFailureFiles;

    /**
     * Every setter overwrites the previous value, so setting a field twice keeps only the last
     * call.
     */
    public void setTransferType(String transferType)
    {
        mTransferType = transferType;
    }

    public String getTransferType()
    {
        return mTransferType;
    }

    public void setFileDestination(String fileDestination)
    {
        mFileDestination = fileDestination;
    }

    public String getFileDestination()
    {
        return mFileDestination;
    }

    public void setTransferStatus(String transferStatus)
    {
        mTransferStatus = transferStatus;
    }

    public String getTransferStatus()
    {
        return mTransferStatus;
    }

    /**
     * Accepts any long, including negative values, since no range check is made.
     */
    public void setTotalTransferSize(long totalTransferSize)
    {
        mTotalTransferSize = totalTransferSize;
    }

    public long getTotalTransferSize()
    {
        return mTotalTransferSize;
    }

    public void setPhotosCount(String photosCount)
    {
        mPhotosCount = photosCount;
    }

    public String getPhotosCount()
    {
        return mPhotosCount;
    }

    public void setVideosCount(String videosCount)
    {
        mVideosCount = videosCount;
    }

    public String getVideosCount()
    {
        return mVideosCount;
    }

    public void setMusicCount(String musicCount)
    {
        mMusicCount = musicCount;
    }

    public String getMusicCount()
    {
        return mMusicCount;
    }

    public void setAppsCount(String appsCount)
    {
        mAppsCount = appsCount;
    }

    public String getAppsCount()
    {
        return mAppsCount;
    }

    public void setDocumentCount(String documentCount)
    {
        mDocumentCount = documentCount;
    }

    public String getDocumentCount()
    {
        return mDocumentCount;
    }

    public void setMiscCount(String miscCount)
    {
        mMiscCount = miscCount;
    }

    public String getMiscCount()
    {
        return mMiscCount;
    }

    public void setZipFileCount(String zipFileCount)
    {
        mZipFileCount = zipFileCount;
    }

    public String getZipFileCount()
    {
        return mZipFileCount;
    }

    public void setContactsCount(String contactsCount)
    {
        mContactsCount = contactsCount;
    }

    public String getContactsCount()
    {
        return mContactsCount;
    }

    public void setOriginPhoneCount(String originPhoneCount)
    {
        mOriginPhoneCount = originPhoneCount;
    }

    public String getOriginPhoneCount()
    {
        return mOriginPhoneCount;
    }

    public void setOriginSDCardCount(String originSDCardCount)
    {
        mOriginSDCardCount = originSDCardCount;
    }

    public String getOriginSDCardCount()
    {
        return mOriginSDCardCount;
    }

    public void setOriginFenneDexCount(String originFenneDexCount)
    {
        mOriginFenneDexCount = originFenneDexCount;
    }

    public String getOriginFenneDexCount()
    {
        return mOriginFenneDexCount;
    }

    public void setOriginBoxCount(String originBoxCount)
    {
        mOriginBoxCount = originBoxCount;
    }

    public String getOriginBoxCount()
    {
        return mOriginBoxCount;
    }

    public void setOriginDropBoxCount(String originDropBoxCount)
    {
        mOriginDropBoxCount = originDropBoxCount;
    }

    public String getOriginDropBoxCount()
    {
        return mOriginDropBoxCount;
    }

    public void setOriginGoogleDriveCount(String originGoogleDriveCount)
    {
        mOriginGoogleDriveCount = originGoogleDriveCount;
    }

    public String getOriginGoogleDriveCount()
    {
        return mOriginGoogleDriveCount;
    }

    public void setOriginOneDriveCount(String originOneDriveCount)
    {
        mOriginOneDriveCount = originOneDriveCount;
    }

    public String getOriginOneDriveCount()
    {
        return mOriginOneDriveCount;
    }

    public void setBackUpDay(String backUpDay)
    {
        mBackUpDay = backUpDay;
    }

    public String getBackUpDay()
    {
        return mBackUpDay;
    }

    public void setBackUpTime(String backUpTime)
    {
        mBackUpTime = backUpTime;
    }

    public String getBackUpTime()
    {
        return mBackUpTime;
    }

    public void setNumberOfSuccessFiles(String numberOfSuccessFiles)
    {
        mNumberOfSuccessFiles = numberOfSuccessFiles;
    }

    public String getNumberOfSuccessFiles()
    {
        return mNumberOfSuccessFiles;
    }

    public void setNumberOfFailureFiles(String numberOfFailureFiles)
    {
        mNumberOfFailureFiles = numberOfFailureFiles;
    }

    public String getNumberOfFailureFiles()
    {
        return mNumberOfFailureFiles;
    }
}
