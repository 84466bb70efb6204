package operations;

/**
 * Answers a request under its id.
 */
public class CopyResult {

    private final String taskId;

    public CopyResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
