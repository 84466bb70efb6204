package com.valtalix.mz.cloud.skydrive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Written from its callers so that the oldest generation compiles as one whole; this service's
 * own work is the old clouds' part (O2).
 */
public class SkyDrive {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onSkyDriveError(SkyDriveError error);

        void onError(SkyDriveError error);

        void onCancel();
    }

    private String accessToken;
    private String refreshToken;
    private long accessExpires;

    /** The SkyDrive sign-in page is not to be had here: the sign-in ends with an error. */
    public void authorize(Activity activity, DialogListener listener) {
        listener.onError(new SkyDriveError(-1, "SkyDrive sign-in is not available"));
    }

    public boolean isSessionValid() {
        return accessToken != null && accessExpires > System.currentTimeMillis();
    }

    /** No token service answers here: the refresh fails. */
    public boolean requestRefreshToken(Bundle params) {
        return false;
    }

    public void logout(Context context) throws java.net.MalformedURLException, java.io.IOException {
        accessToken = null;
        refreshToken = null;
        accessExpires = 0;
    }

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String token) { accessToken = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String token) { refreshToken = token; }
    public long getAccessExpires() { return accessExpires; }
    public void setAccessExpires(long expires) { accessExpires = expires; }
}
