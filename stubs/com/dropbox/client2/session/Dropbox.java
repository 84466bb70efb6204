// Stand-in for the old Dropbox Android SDK's OAuth 2 session: the sign-in page is not shown, it
// accepts at once and hands out a token pair, which the v1 API (the replacement server in
// stubs/localcloud) takes as a bearer token.
package com.dropbox.client2.session;

import android.app.Activity;
import android.os.Bundle;

import org.apache.http.HttpRequest;

import java.util.UUID;

public class Dropbox {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(DropboxError e);

        void onCancel();

        void onDropboxError(DropboxError e);
    }

    /** The link to the account: linked while an access token is held. */
    public final class Session {
        public boolean isLinked() {
            return accessToken != null;
        }
    }

    public final Session mSession = new Session();
    private String accessToken;
    private String refreshToken;
    private String uid;

    public void authorize(Activity activity, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        refreshToken = UUID.randomUUID().toString();
        uid = "1";
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    /** A new access token for the refresh token held; false without one. */
    public boolean requestRefreshToken(Bundle params) {
        if (refreshToken == null) return false;
        accessToken = UUID.randomUUID().toString();
        params.putString("access_token", accessToken);
        return true;
    }

    public void addSingHeader(HttpRequest request) {
        if (accessToken != null) request.setHeader("Authorization", "Bearer " + accessToken);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void setAccessTokenPair(String access, String refresh) {
        accessToken = access;
        refreshToken = refresh;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
