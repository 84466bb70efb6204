/*
 * Serializable record of one backed-up item, written with short Gson keys; BackupReport sums its
 * sizes.
 */
package album;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileRecord implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Not set by the constructor, so it stays 0 until setCount is called; it is the only field
     * with a setter.
     */
    @SerializedName("tC")
    @Expose
    private int count;

    @SerializedName("s")
    @Expose
    private long size;

    @SerializedName("oP")
    @Expose
    private String path;

    @SerializedName("dP")
    @Expose
    private String displayPath;

    public FileRecord(String id, String path, String displayPath, long size) {
        this.id = id;
        this.path = path;
        this.displayPath = displayPath;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }
}
