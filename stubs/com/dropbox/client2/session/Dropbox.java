// Stand-in for the old Dropbox v1 Android session classes, found in no served SDK (the v1 API is
// gone): sign-in ends in an error, no session is valid and requests get no answer.
package com.dropbox.client2.session;

import android.app.Activity;
import android.os.Bundle;

import org.apache.http.client.methods.HttpRequestBase;

public class Dropbox {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(DropboxError e);

        void onCancel();

        void onDropboxError(DropboxError e);
    }

    /** The linked session, which a sign-in would set up. */
    public static class Session {
        public boolean isLinked() {
            return false;
        }
    }

    public final Session mSession = new Session();
    private String uid;
    private String accessToken;
    private String refreshToken;

    public void authorize(Activity activity, DialogListener listener) {
        listener.onError(new DropboxError("Dropbox v1 sign-in is not available"));
    }

    public boolean isSessionValid() {
        return false;
    }

    public boolean requestRefreshToken(Bundle params) {
        return false;
    }

    public void setAccessTokenPair(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /** Signs a request with the session's token. */
    public void addSingHeader(HttpRequestBase request) {
        if (accessToken != null) request.addHeader("Authorization", "Bearer " + accessToken);
    }

    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
