package results;

/**
 * Answers a request under its id.
 */
public class DetailsResult {

    private final String taskId;

    public DetailsResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
