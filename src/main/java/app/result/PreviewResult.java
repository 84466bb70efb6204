package app.result;

/**
 * Answers a request under its id.
 */
public class PreviewResult {

    private final String taskId;

    public PreviewResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
