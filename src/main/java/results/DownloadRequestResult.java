package results;

/**
 * Answers a request under its id.
 */
public class DownloadRequestResult {

    private final String taskId;

    public DownloadRequestResult(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
