package e3;

import album.FileItem;
import java.util.List;

/**
 * Answers a delete: the id it was made under and the items that were deleted.
 */
public class DeleteResult {

    private final String taskId;
    private final List<FileItem> files;

    public DeleteResult(String taskId, List<FileItem> files) {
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
