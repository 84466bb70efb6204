package app.result;

/**
 * Answers a request under its id.
 */
public class TagsResult {

    private final String taskId;

    public TagsResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
