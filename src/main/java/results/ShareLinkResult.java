/*
 * Holds a share outcome under its request id. The extra getters are aliases: getKey and
 * getRequestId return the task id, getFileItem and getItem return the file, and getUri and getData
 * return the link.
 */
package results;

import album.FileItem;
import android.net.Uri;

/**
 * Answers a share request: the file and the link under which it can be shared.
 */
public class ShareLinkResult {

    private final String taskId;
    private final FileItem file;
    /**
     * Stored as given and may be null, as when DefaultStorage finds no installed package for the
     * item.
     */
    private final Uri link;

    public ShareLinkResult(String taskId, FileItem file, Uri link) {
        this.taskId = taskId;
        this.file = file;
        this.link = link;
    }

    public String getTaskId() {
        return taskId;
    }

    public FileItem getFile() {
        return file;
    }

    public Uri getLink() {
        return link;
    }

    public String getKey() {
        return taskId;
    }

    public String getRequestId() {
        return taskId;
    }

    public FileItem getFileItem() {
        return file;
    }

    public FileItem getItem() {
        return file;
    }

    public Uri getUri() {
        return link;
    }

    public Uri getData() {
        return link;
    }
}
