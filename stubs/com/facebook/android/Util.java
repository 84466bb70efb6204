// Stand-in for the old Facebook Android SDK's HTTP helpers.
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class Util {
    private Util() {}

    public static String encodeUrl(Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(key)).append('=').append(URLEncoder.encode(value.toString()));
        }
        return sb.toString();
    }

    /** The body of a GET (parameters in the query) or POST (parameters as a form). */
    public static String openUrl(String url, String method, Bundle params) throws MalformedURLException, IOException {
        String query = encodeUrl(params);
        if (method.equals("GET") && !query.isEmpty()) url = url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (!method.equals("GET")) {
            c.setDoOutput(true);
            // Parameters go as a URL-encoded form, unlike the old Facebook SDK, which posted them
            // as multipart form data with byte-array values as file parts.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(query.getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toString("UTF-8");
    }
}
