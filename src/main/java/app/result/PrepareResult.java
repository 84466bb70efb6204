package app.result;

/**
 * Answers a request under its id.
 */
public class PrepareResult {

    private final String taskId;

    public PrepareResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
