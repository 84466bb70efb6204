package app.result;

/**
 * Answers a request under its id.
 */
public class ImportResult {

    private final String taskId;

    public ImportResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
