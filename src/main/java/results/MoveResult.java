package results;

/**
 * Answers a request under its id.
 */
public class MoveResult {

    private final String taskId;

    public MoveResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
