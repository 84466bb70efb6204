package results;

/**
 * Answers a request under its id.
 */
public class OpenResult {

    private final String taskId;

    public OpenResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
