package results;

/**
 * Answers a request under its id.
 */
public class PermissionResult {

    private final String taskId;

    public PermissionResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
