/*
 * Posts a newsletter sign-up as JSON to a configurable address and returns the response body as
 * text. One shared instance is used, and each subscribe call opens, uses and disconnects its own
 * connection. Every failure path returns an empty string instead of throwing.
 */
package n3;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.backup2.AppPreferences;
import timber.log.Timber;

/**
 * Newsletter subscription service client. The service's address is the setting
 * "KEY_NEWSLETTER_URL", or R.string.newsletter_url when that is unset.
 */
public class NewsLetterApi {
    private static NewsLetterApi instance;

    public static synchronized NewsLetterApi getInstance() {
        if (instance == null) {
            instance = new NewsLetterApi();
        }
        return instance;
    }

    /**
     * Read on each call, so a changed setting takes effect on the next request.
     */
    private String getUrl() {
        return AppPreferences.getInstance().getPreferences().getString("KEY_NEWSLETTER_URL",
                BaseApp.getAppContext().getString(R.string.newsletter_url));
    }

    /**
     * @return the service's answer, which echoes the email on success; empty when it failed
     */
    public String subscribe(String firstName, String lastName, String email, String locale) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            body.put("email", email);
            body.put("locale", locale);
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Connecting and reading are each capped at 15 seconds; a timeout surfaces as an
            // exception and so as an empty answer.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Only 2xx codes count; for anything else, such as 404, the code is logged and the
            // body is not read.
            if (code < 200 || code >= 300) {
                Timber.d("NewsLetterApi: subscribe answered %d", code);
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The body is gathered in 4 KB reads until the end of the stream, then decoded as
                // UTF-8.
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } catch (Exception e) {
            Timber.e(e, "NewsLetterApi: subscribe failed");
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
