/*
 * Summarizes one backup as five FileRecord lists grouped by kind, plus totals, the device's
 * Android ID and a time stamp. The constructor computes the totals from the lists once. It reads
 * ANDROID_ID through the application context from BaseApp and stamps the current wall-clock time,
 * which setBackupTime can later replace.
 */
package album;

import android.provider.Settings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valtalix.mz.BaseApp;

import java.io.Serializable;
import java.util.List;


public class BackupReport implements Serializable {

    @SerializedName("pL")
    @Expose
    private final List<FileRecord> pictures;

    @SerializedName("aL")
    @Expose
    private final List<FileRecord> audios;

    @SerializedName("vL")
    @Expose
    private final List<FileRecord> videos;

    @SerializedName("dL")
    @Expose
    private final List<FileRecord> documents;

    @SerializedName("cS")
    @Expose
    private final List<FileRecord> contacts;

    @SerializedName("tS")
    @Expose
    private final long totalSize;

    @SerializedName("tF")
    @Expose
    private final long totalFiles;

    @SerializedName("dI")
    @Expose
    private final String deviceId;

    @SerializedName("bD")
    @Expose
    private long backupTime;

    private FileItem folder;



    public BackupReport(List<FileRecord> pictures, List<FileRecord> audios, List<FileRecord> videos, List<FileRecord> documents, List<FileRecord> contacts) {
        this.pictures = pictures;
        this.audios = audios;
        this.videos = videos;
        this.documents = documents;
        this.contacts = contacts;
        // Both totals are snapshots, so changing a list afterwards does not update them. Example:
        // pictures of sizes 100 and 200, audios null and the other lists empty give totalSize 300
        // and totalFiles 2.
        this.totalSize = sumSizes(pictures) + sumSizes(audios) + sumSizes(videos)+ sumSizes(documents) + sumSizes(contacts);
        this.totalFiles = countItems(pictures) + countItems(audios) + countItems(videos)+ countItems(documents) + countItems(contacts);
        this.deviceId = Settings.Secure.getString(BaseApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.backupTime = System.currentTimeMillis();
    }

    /**
     * A null list counts as zero items, so a kind with nothing to back up may be passed as null.
     */
    private long countItems(List<FileRecord> items) {
        return items != null ? items.size() : 0;
    }

    /**
     * Adds each record's size; a null list yields 0.
     */
    private long sumSizes(List<FileRecord> items) {
        long sum = 0;
        if (items != null) {
            for (FileRecord item : items) {
                sum += item.getSize();
            }
        }
        return sum;
    }

    public List<FileRecord> getAudios() {
        return audios;
    }

    public List<FileRecord> getContacts() {
        return contacts;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<FileRecord> getDocuments() {
        return documents;
    }

    public FileItem getFolder() {
        return folder;
    }

    public List<FileRecord> getPictures() {
        return pictures;
    }

    public long getTotalFiles() {
        return totalFiles;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<FileRecord> getVideos() {
        return videos;
    }

    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    public void setFolder(FileItem folder) {
        this.folder = folder;
    }
}
