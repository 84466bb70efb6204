// Stand-in for the old Facebook Android SDK (its sign-in service is not rebuilt here): no session is
// ever valid, sign-in ends in an error and Graph requests are refused.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener) {
        listener.onError(new DialogError("Facebook sign-in is not available", -1, null));
    }

    public boolean isSessionValid() {
        return false;
    }

    public String logout(Context context) throws java.net.MalformedURLException, IOException {
        return "true";
    }

    public String request(String graphPath, Bundle parameters, String method) throws IOException {
        throw new IOException("Facebook is not reachable");
    }

    /** An upload: refused with -1, as with no network. */
    public int request(String graphPath, Bundle parameters, String method, String uploadFile,
            android.os.Handler handler, Object progressOwner) {
        return -1;
    }
}
