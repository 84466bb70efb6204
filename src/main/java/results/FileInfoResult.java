package results;

/**
 * Answers a request under its id.
 */
public class FileInfoResult {

    private final String taskId;

    public FileInfoResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
