package results;

import model.SocialMediaSource;

/**
 * Answers a login to a social media source.
 */
public class AuthResult {

    private final String taskId;
    private final SocialMediaSource source;

    public AuthResult(String taskId, SocialMediaSource source) {
        this.taskId = taskId;
        this.source = source;
    }
}
