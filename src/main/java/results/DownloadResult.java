package results;

import album.FileItem;
import android.net.Uri;

/**
 * Answers a download request: the file asked for and the local URI it can now be read from.
 */
public class DownloadResult {

    private final String taskId;
    private final FileItem file;
    private final Uri uri;

    public DownloadResult(String taskId, FileItem file, Uri uri) {
        this.taskId = taskId;
        this.file = file;
        this.uri = uri;
    }

    public String getTaskId() {
        return taskId;
    }

    public Uri getUri() {
        return uri;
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

    public Uri getData() {
        return uri;
    }

    public Uri getPath() {
        return uri;
    }
}
