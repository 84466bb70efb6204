package results;

/**
 * Answers a request under its id.
 */
public class UploadResult {

    private final String taskId;

    public UploadResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
