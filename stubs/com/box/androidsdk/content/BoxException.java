// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content;

public class BoxException extends Exception {
    private final int responseCode;

    public BoxException(String message) {
        this(message, 0);
    }

    public BoxException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    /**
     * HTTP status of the failed request; 0 when no request reached the server.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
