package results;

/**
 * Answers a request under its id.
 */
public class StatusResult {

    private final String taskId;

    public StatusResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
