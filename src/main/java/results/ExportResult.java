package results;

/**
 * Answers a request under its id.
 */
public class ExportResult {

    private final String taskId;

    public ExportResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
