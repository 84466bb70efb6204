// Stand-in for the helpers of the old Dropbox Android SDK that the oldest cloud client calls:
// building a v1 API URL, reading a response body and escaping a URL.
package com.dropbox.client2.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class DropboxUtil {
    private DropboxUtil() {}

    /**
     * https://host/version/target?params; host may also be a whole base ("http://127.0.0.1:port")
     * such as a replacement server's. params are name, value pairs.
     */
    public static String buildURL(String host, int apiVersion, String target, String[] params) {
        String base = host.contains("://") ? host : "https://" + host;
        if (!target.startsWith("/")) target = "/" + target;
        StringBuilder url = new StringBuilder(base).append('/').append(apiVersion).append(encodeUrl(target));
        if (params != null) {
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(URLEncoder.encode(params[i], StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
        }
        return url.toString();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** The URL with the characters that a URL can't hold (spaces, ...) escaped; null stays null. */
    public static String encodeUrl(String url) {
        if (url == null) return null;
        try {
            return new URI(null, null, url, null).toASCIIString();
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
