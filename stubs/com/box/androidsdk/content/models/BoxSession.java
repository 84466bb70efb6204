// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.LocalBox;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.requests.BoxResponse;

/**
 * A session of the local Box account. The sign-in service can't be had here, so authenticate
 * accepts at once; a session built with the saved user id is signed in.
 */
public class BoxSession {
    static final String USER_ID = "1";

    private BoxAuthentication.AuthListener authListener;
    private String userId;

    public BoxSession(Context context) {
    }

    public BoxSession(Context context, String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public BoxUser getUser() {
        return userId == null ? null : new BoxUser();
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.authListener = listener;
    }

    /** The first sign-in on this machine makes the account's folder. */
    public BoxFutureTask<BoxSession> authenticate(Context context) {
        userId = USER_ID;
        LocalBox.root().mkdirs();
        if (authListener != null) {
            authListener.onAuthCreated(new BoxAuthentication.BoxAuthenticationInfo());
        }
        return new BoxFutureTask<>(new BoxResponse<>(this, null));
    }

    public BoxFutureTask<BoxSession> logout() {
        userId = null;
        return new BoxFutureTask<>(new BoxResponse<>(this, null));
    }
}
