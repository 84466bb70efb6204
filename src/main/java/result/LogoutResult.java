package result;

import model.SocialMediaSource;

/**
 * Answers a logout from a social media source.
 */
public class LogoutResult {

    private final String taskId;
    private final SocialMediaSource source;

    public LogoutResult(String taskId, SocialMediaSource source) {
        this.taskId = taskId;
        this.source = source;
    }
}
