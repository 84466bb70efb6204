/*
 * Keeps the SkyDrive session's access token, refresh token and expiry in memory, and can renew
 * them by posting a refresh_token grant to the token service. authorize fills all three fields at
 * once and reports the access token to the listener. requestRefreshToken replaces the fields from
 * the service's JSON answer, logout clears them along with the web cookies, and isSessionValid
 * checks them.
 */
package com.valtalix.mz.cloud.skydrive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valtalix.mz.cloud.CloudConstants;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The SkyDrive (Windows Live) OAuth session: the access token, its refresh token and expiry, and
 * their renewal at the token service. Its sign-in page is a plain stand-in that accepts and hands
 * out a token pair.
 */
public class SkyDrive {
    public static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";
    /**
     * One hour in milliseconds (3,600,000), the expiry that authorize sets.
     */
    private static final long TOKEN_LIFETIME = 60L * 60L * 1000L;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(SkyDriveError error);

        void onCancel();

        void onSkyDriveError(SkyDriveError skyDriveError);
    }

    private String mAccessToken;
    private String mRefreshToken;
    private long mAccessExpires;

    public void authorize(Activity activity, DialogListener listener) {
        // Both tokens are filled with random UUIDs and the expiry is set one hour ahead; only
        // onComplete is called, with the access token alone in the bundle.
        mAccessToken = UUID.randomUUID().toString();
        mRefreshToken = UUID.randomUUID().toString();
        mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    /** Asks the token service for a new access token for the refresh token in params. */
    public boolean requestRefreshToken(Bundle params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CloudConstants.serverUrl(TOKEN_URL)).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            // The refresh token is URL-encoded into the form body; a bundle with no refresh_token
            // makes encode throw, and the catch turns that into false.
            out.write(("grant_type=refresh_token&client_id=" + SkyDriveManager.API_KEY + "&refresh_token="
                    + URLEncoder.encode(params.getString("refresh_token"), "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() != 200) {
                return false;
            }
            JSONObject o = new JSONObject(Util.read(c.getInputStream()));
            // A reply without access_token throws here before any field changes, so the existing
            // session stays as it was.
            mAccessToken = o.getString("access_token");
            // The existing refresh token is kept when the reply carries none.
            mRefreshToken = o.optString("refresh_token", mRefreshToken);
            // expires_in is given in seconds; a reply of 3600 sets the expiry 3,600,000 ms ahead,
            // and 3600 is also the default when the field is absent.
            mAccessExpires = System.currentTimeMillis() + o.optLong("expires_in", 3600) * 1000L;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void logout(Context context) throws MalformedURLException, IOException {
        Util.clearCookies(context);
        mAccessToken = null;
        mRefreshToken = null;
        mAccessExpires = 0;
    }

    public boolean isSessionValid() {
        // An expiry of 0 means none is known, so a token with zero expiry counts as valid
        // indefinitely.
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String token) {
        mRefreshToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }
}
