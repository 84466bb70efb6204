package operations;

/**
 * Answers a request under its id.
 */
public class CreateResult {

    private final String taskId;

    public CreateResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
