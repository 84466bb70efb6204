// Stand-in for the old Box.net Java API: the sign-in as Box's v1 REST call
// (rest?action=authorization), whose XML answer holds the status and the token.
package cn.com.believer.songyuanframework.openapi.storage.box.impl.simple;

import cn.com.believer.songyuanframework.openapi.storage.box.BoxExternalAPI;
import cn.com.believer.songyuanframework.openapi.storage.box.functions.GetAuthTokenResponse;
import cn.com.believer.songyuanframework.openapi.storage.box.objects.BoxException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleBoxImpl implements BoxExternalAPI {
    public static String BASE_URL = "https://www.box.net/api/1.0";

    @Override
    public GetAuthTokenResponse getAuthToken(String apiKey, String login, String password) throws IOException, BoxException {
        String url = BASE_URL + "/rest?action=authorization&api_key=" + URLEncoder.encode(apiKey, "UTF-8")
                + "&login=" + URLEncoder.encode(login == null ? "" : login, "UTF-8")
                + "&password=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String xml;
        try (InputStream in = c.getInputStream()) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String status = tag(xml, "status");
        if (status == null) throw new BoxException(xml);
        return new GetAuthTokenResponse(status, tag(xml, "auth_token"));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
