// Stand-in for the old Facebook Android SDK (its sign-in service is not rebuilt here): no session is
// ever valid, sign-in ends in an error and Graph requests are refused.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
