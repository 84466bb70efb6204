// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content;

public class BoxException extends Exception {

    public BoxException(String message) {
        super(message);
    }

    /**
     * HTTP status of the failed request; 0 when no request reached the server.
     */
    public int getResponseCode() {
        return 0;
    }
}
