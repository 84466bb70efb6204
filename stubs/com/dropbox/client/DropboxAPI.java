// Stand-in for the oldest Dropbox Java API (com.dropbox.client): a client of the Dropbox v1 REST
// API (the replacement server in stubs/localcloud) with the calls the oldest cloud client makes.
// Its user-and-password sign-in accepts any non-empty pair and hands out a token pair.
package com.dropbox.client;

import com.dropbox.client2.session.DropboxUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class DropboxAPI {
    public static class Config {
        /** Base of the API: a host, or a whole base such as a replacement server's. */
        public String server = "api.dropbox.com";
        public String accessTokenKey;
        public String accessTokenSecret;
        /** 1 when signed in. */
        public int authStatus;
        public String authDetail = "";
    }

    public static class Account {
        public int httpCode;
        public String httpReason;
        public String displayName;

        public boolean isError() {
            return httpCode != 200;
        }
    }

    public static class Entry {
        public String path;
        public boolean is_dir;
        public String hash;
        public long bytes;
        /** Last change, in milliseconds. */
        public long modified;
        public ArrayList<Entry> contents = new ArrayList<>();

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private Config config = new Config();

    public Config authenticate(Config config, String user, String password) {
        this.config = config;
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            config.authStatus = 0;
            config.authDetail = "no user name or password";
        } else {
            config.accessTokenKey = UUID.randomUUID().toString();
            config.accessTokenSecret = UUID.randomUUID().toString();
            config.authStatus = 1;
        }
        return config;
    }

    /** Uses the given token pair on the given server. */
    public Config authenticateToken(String key, String secret, Config config) {
        this.config = config;
        config.accessTokenKey = key;
        config.accessTokenSecret = secret;
        config.authStatus = key != null ? 1 : 0;
        return config;
    }

    public Account accountInfo() {
        Account account = new Account();
        try {
            HttpURLConnection c = open("account/info");
            account.httpCode = c.getResponseCode();
            account.httpReason = c.getResponseMessage();
            if (account.httpCode == 200) {
                account.displayName = new JSONObject(DropboxUtil.read(c.getInputStream())).optString("display_name");
            }
        } catch (Exception e) {
            account.httpCode = -1;
            account.httpReason = e.toString();
        }
        return account;
    }

    /** The entry at path, with its contents when list is true; null when it can't be read. */
    public Entry metadata(String root, String path, int fileLimit, String hash, boolean list) {
        try {
            HttpURLConnection c = open("metadata/" + root + (path.startsWith("/") ? path : "/" + path) + "?list=" + list);
            if (c.getResponseCode() != 200) return null;
            return entry(new JSONObject(DropboxUtil.read(c.getInputStream())));
        } catch (Exception e) {
            return null;
        }
    }

    private HttpURLConnection open(String target) throws IOException {
        int q = target.indexOf('?');
        String url = DropboxUtil.buildURL(config.server, 1, q < 0 ? target : target.substring(0, q), null)
                + (q < 0 ? "" : target.substring(q));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (config.accessTokenKey != null) c.setRequestProperty("Authorization", "Bearer " + config.accessTokenKey);
        return c;
    }

    private static Entry entry(JSONObject o) throws Exception {
        Entry e = new Entry();
        e.path = o.getString("path");
        e.is_dir = o.optBoolean("is_dir");
        e.hash = o.optString("hash", "");
        e.bytes = o.optLong("bytes");
        String modified = o.optString("modified", null);
        if (modified != null) {
            try {
                e.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(modified).getTime();
            } catch (ParseException ignored) {
                // no date
            }
        }
        JSONArray contents = o.optJSONArray("contents");
        if (contents != null) {
            for (int i = 0; i < contents.length(); i++) e.contents.add(entry(contents.getJSONObject(i)));
        }
        return e;
    }
}
