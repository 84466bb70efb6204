// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;

/**
 * Never signed in: there is no user, and authenticate reports a failure to the auth listener.
 */
public class BoxSession {

    private BoxAuthentication.AuthListener authListener;

    public BoxSession(Context context) {
    }

    public BoxSession(Context context, String userId) {
    }

    public String getUserId() {
        return null;
    }

    public BoxUser getUser() {
        return null;
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.authListener = listener;
    }

    public BoxFutureTask<BoxSession> authenticate(Context context) {
        if (authListener != null) {
            authListener.onAuthFailure(null, new BoxException("The Box SDK is not available in this build"));
        }
        return new BoxFutureTask<>();
    }

    public BoxFutureTask<BoxSession> logout() {
        return new BoxFutureTask<>();
    }
}
