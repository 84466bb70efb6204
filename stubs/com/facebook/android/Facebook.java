// Stand-in for the old Facebook Android SDK's session and request calls that the oldest cloud
// client makes: the sign-in dialog is not shown, it accepts at once with a new token; requests go
// to the Graph API or the old REST server at the base URLs below (settable, as the client points
// them at a replacement server), signed with the token.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class Facebook {
    public static String GRAPH_BASE_URL = "https://graph.facebook.com/";
    public static String RESTSERVER_URL = "https://api.facebook.com/restserver.php";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** What can stop a running upload. */
    public interface Cancellable {
        boolean getProcessCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public String getAppId() {
        return appId;
    }

    /** Ends the session at the server; its answer ("true"). */
    public String logout(Context context) throws MalformedURLException, IOException {
        Bundle b = new Bundle();
        b.putString("method", "auth.expireSession");
        String response = request(b);
        accessToken = null;
        accessExpires = 0;
        return response;
    }

    public String request(Bundle parameters) throws MalformedURLException, IOException {
        return request(null, parameters, "GET");
    }

    /** A Graph API call, or with no path an old REST call named by the "method" parameter. */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws FileNotFoundException, MalformedURLException, IOException {
        params.putString("format", "json");
        if (isSessionValid()) {
            params.putString("access_token", accessToken);
        }
        String url = graphPath != null ? GRAPH_BASE_URL + graphPath : RESTSERVER_URL;
        return Util.openUrl(url, httpMethod, params);
    }

    /**
     * Uploads a file by an old REST call, reporting the bytes sent to the handler (message 121)
     * and stopping when the owner cancels: 1 when the server took it, -99 when cancelled, -1 else.
     */
    public int request(String graphPath, Bundle params, String httpMethod, String uploadFile, Handler handler,
                       Cancellable owner) {
        try {
            params.putString("format", "json");
            params.putString("access_token", accessToken);
            String url = (graphPath != null ? GRAPH_BASE_URL + graphPath : RESTSERVER_URL) + "?" + Util.encodeUrl(params);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            File file = new File(uploadFile);
            c.setDoOutput(true);
            c.setRequestMethod(httpMethod);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try (OutputStream out = c.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (owner != null && owner.getProcessCancel()) {
                        return -99;
                    }
                    out.write(buffer, 0, n);
                    if (handler != null) {
                        Message.obtain(handler, 121, n, 0, null).sendToTarget();
                    }
                }
            } finally {
                in.close();
            }
            return c.getResponseCode() == 200 ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
