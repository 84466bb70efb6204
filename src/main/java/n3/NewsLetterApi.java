package n3;

/**
 * Newsletter subscription service. The service is not reachable from this build, so every
 * subscription answers with an empty response, which the sign-up screen reports as an error.
 */
public class NewsLetterApi {
    private static NewsLetterApi instance;

    public static synchronized NewsLetterApi getInstance() {
        if (instance == null) {
            instance = new NewsLetterApi();
        }
        return instance;
    }

    /**
     * @return the service's answer, which echoes the email on success; empty when it failed
     */
    public String subscribe(String firstName, String lastName, String email, String locale) {
        return "";
    }
}
