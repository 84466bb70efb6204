/*
 * Holds one snapshot of an automatic backup run as an immutable value: the constructor fills every
 * field once, and the class only exposes getters. Each field carries a Gson @SerializedName, so
 * stored or sent JSON is matched by the key string, not by the Java field name. Renaming a field
 * is therefore harmless, but changing a key string is not. The phone id doubles as the map key
 * through getKey.
 */
package album;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import model.StorageLocation;

public class AutoBackupWorkerModel implements Serializable {

    /**
     * Returned by both getPhoneId and getKey, so two models with the same phone id share one key.
     */
    @SerializedName("phoneId")
    @Expose
    private final String phoneId;

    /**
     * Serialized under the key "tag", so JSON written from this class never contains "workTag".
     */
    @SerializedName("tag")
    @Expose
    private final String workTag;

    @SerializedName("time")
    @Expose
    private final long lastAttemptedTime;

    @SerializedName("isFolderSetup")
    @Expose
    private final boolean folderSetupDone;

    /**
     * A last backed-up id is kept separately for photos, videos, audios and files; the class
     * stores each as given and never compares them.
     */
    @SerializedName("lastBackedUpPhotoID")
    @Expose
    private final long lastBackedUpPhotoId;

    @SerializedName("lastBackedUpVideoID")
    @Expose
    private final long lastBackedUpVideoId;

    @SerializedName("lastBackedUpAudioID")
    @Expose
    private final long lastBackedUpAudioId;

    @SerializedName("lastBackedUpFileID")
    @Expose
    private final long lastBackedUpFileId;

    /**
     * totalCount and totalSize are stored as passed; the class does not derive them from the ids
     * or from completedTotalCount.
     */
    @SerializedName("totalCount")
    @Expose
    private final long totalCount;

    @SerializedName("totalSize")
    @Expose
    private final long totalSize;

    /**
     * This key keeps an "m" prefix, as do mError, mCompletedTotalCount and mMemorySource, while
     * the other keys do not; any reader of the JSON must use these exact strings.
     */
    @SerializedName("mContactCount")
    @Expose
    private final int contactCount;

    @SerializedName("mError")
    @Expose
    private final String error;

    @SerializedName("errorCount")
    @Expose
    private final long errorCount;

    @SerializedName("mCompletedTotalCount")
    @Expose
    private final long completedTotalCount;

    @SerializedName("overallProgress")
    @Expose
    private final int overallProgress;

    @SerializedName("mMemorySource")
    @Expose
    private final StorageLocation memorySource;

    @SerializedName("backupStartTime")
    @Expose
    private final long backupStartTime;

    /**
     * Parameters are positional and many neighbouring ones are long, so swapping two of them still
     * compiles. Note that lastError fills error, eCount fills errorCount and backupTime fills
     * backupStartTime.
     */
    public AutoBackupWorkerModel(String phoneId, String workTag, long lastAttemptedTime, boolean isFolderSetupDone,
                                 long lastBackedUpPhotoID, long lastBackedUpVideoID, long lastBackedUpAudioID, long lastBackedUpFileID,
                                 long totalCount, long totalSize, int contactCount, String lastError,
                                 long eCount, long completedTotalCount, int overallProgress, StorageLocation memorySource, long backupTime) {
        this.phoneId = phoneId;
        this.workTag = workTag;
        this.lastAttemptedTime = lastAttemptedTime;
        this.folderSetupDone = isFolderSetupDone;
        this.lastBackedUpPhotoId = lastBackedUpPhotoID;
        this.lastBackedUpVideoId = lastBackedUpVideoID;
        this.lastBackedUpAudioId = lastBackedUpAudioID;
        this.lastBackedUpFileId = lastBackedUpFileID;
        this.totalCount = totalCount;
        this.totalSize = totalSize;
        this.contactCount = contactCount;
        this.error = lastError;
        this.errorCount = eCount;
        this.completedTotalCount = completedTotalCount;
        this.overallProgress = overallProgress;
        this.memorySource = memorySource;
        this.backupStartTime = backupTime;
    }

    public long getBackupStartTime() {
        return backupStartTime;
    }

    public long getCompletedTotalCount() {
        return completedTotalCount;
    }

    public int getContactCount() {
        return contactCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public long getLastAttemptedTime() {
        return lastAttemptedTime;
    }

    public long getLastBackedUpAudioId() {
        return lastBackedUpAudioId;
    }

    public long getLastBackedUpFileId() {
        return lastBackedUpFileId;
    }

    public long getLastBackedUpPhotoId() {
        return lastBackedUpPhotoId;
    }

    public long getLastBackedUpVideoId() {
        return lastBackedUpVideoId;
    }

    public String getError() {
        return error;
    }

    public StorageLocation getMemorySource() {
        return memorySource;
    }

    public int getOverallProgress() {
        return overallProgress;
    }

    public String getPhoneId() {
        return phoneId;
    }

    /** The key of this model in the stored map: the phone id. */
    public String getKey() {
        return phoneId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getWorkTag() {
        return workTag;
    }

    public boolean isFolderSetupDone() {
    return folderSetupDone;
    }

    @Override
    public String toString() {
        // The labels use mixed names such as lastError, eCount and mContactCount, which match
        // neither all field names nor all JSON keys, so this text is for logs and cannot be parsed
        // back.
        return "AutoBackupWorkerModel{" +
                "phoneId='" + phoneId + '\'' +
                ", workTag='" + workTag + '\'' +
                ", lastAttemptedTime=" + lastAttemptedTime +
                ", isFolderSetupDone=" + folderSetupDone +
                ", lastBackedUpPhotoID=" + lastBackedUpPhotoId +
                ", lastBackedUpVideoID=" + lastBackedUpVideoId +
                ", lastBackedUpAudioID=" + lastBackedUpAudioId +
                ", lastBackedUpFileID=" + lastBackedUpFileId +
                ", totalCount=" + totalCount +
                ", totalSize=" + totalSize +
                ", mContactCount=" + contactCount +
                ", lastError='" + error + '\'' +
                ", eCount=" + errorCount +
                ", mCompletedTotalCount=" + completedTotalCount +
                ", overallProgress=" + overallProgress +
                ", mMemorySource=" + memorySource +
                        ", backupStartTime=" + backupStartTime +
                '}';
    }
}
