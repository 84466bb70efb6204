package results;

/**
 * Answers a request under its id.
 */
public class FolderResult {

    private final String taskId;

    public FolderResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
