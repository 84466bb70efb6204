// Stand-in for the old Facebook Android SDK's error from the server.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
