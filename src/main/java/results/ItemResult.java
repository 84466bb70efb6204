package results;

/**
 * Answers a request under its id.
 */
public class ItemResult {

    private final String taskId;

    public ItemResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
