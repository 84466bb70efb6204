package app.result;

/**
 * Answers a request under its id.
 */
public class CreateFolderResult {

    private final String taskId;

    public CreateFolderResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
