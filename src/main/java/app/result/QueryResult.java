package app.result;

import album.FileItem;
import java.util.List;

/**
 * The files a query found, under the id of the request.
 */
public class QueryResult {

    private final String taskId;
    private final List<FileItem> files;

    public QueryResult(String taskId, List<FileItem> files) {
        this.taskId = taskId;
        this.files = files;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<FileItem> getFiles() {
        return files;
    }
}
