// Stand-in for the old Dropbox v1 Android session classes, found in no served SDK (the v1 API is
// gone): sign-in ends in an error, no session is valid and requests get no answer.
package com.dropbox.client2.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DropboxUtil {
    /** https://host/version/path?key=value&... from the params' name/value pairs. */
    public static String buildURL(String host, int apiVersion, String target, String[] params) {
        StringBuilder url = new StringBuilder("https://").append(host).append('/').append(apiVersion).append(target);
        if (params != null && params.length > 1) url.append('?').append(encodeParams(params));
        return url.toString();
    }

    /** A URL with its spaces escaped, as a request line needs it. */
    public static String encodeUrl(String url) {
        return url == null ? null : url.replace(" ", "%20");
    }

    private static String encodeParams(String[] params) {
        StringBuilder s = new StringBuilder();
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) continue;
                if (s.length() > 0) s.append('&');
                s.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return s.toString();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
