// Stand-in for the Ubuntu One single sign-on API: a token for a user name and password, and the
// files service's acceptance of it. Its base URLs are settable, as the client points them at a
// replacement server.
package com.ubuntuone.api.sso;

import com.ubuntuone.api.files.U1FileAPI;
import com.ubuntuone.api.sso.authorizer.Authorizer;
import com.ubuntuone.api.sso.exceptions.AuthenticationException;
import com.ubuntuone.api.sso.exceptions.U1PingException;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Sends each call as a GET signed by the current authorizer, which setAuthorizer can replace.
 * authenticate turns a 401 into AuthenticationException and any other non-200 status into
 * IOException, then reads token and token_secret from the JSON body. pingUbuntuOne only requires
 * status 200. The constructor does not use packageName or version.
 */
public class U1AuthAPI {
    public static String SSO_BASE = "https://login.ubuntu.com";
    private final HttpClient client;
    private Authorizer authorizer;

    public U1AuthAPI(String packageName, String version, HttpClient client, Authorizer authorizer) {
        this.client = client;
        this.authorizer = authorizer;
    }

    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }

    public AuthenticateResponse authenticate(String tokenName) throws AuthenticationException, IOException {
        HttpGet get = new HttpGet(SSO_BASE + "/api/1.0/authentications?ws.op=authenticate&token_name="
                + URLEncoder.encode(tokenName, "UTF-8"));
        authorizer.signRequest(get);
        HttpResponse response = client.execute(get);
        String body = EntityUtils.toString(response.getEntity());
        if (response.getStatusLine().getStatusCode() == 401) {
            throw new AuthenticationException(body);
        }
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new IOException(response.getStatusLine().toString());
        }
        try {
            JSONObject o = new JSONObject(body);
            return new AuthenticateResponse(o.getString("token"), o.getString("token_secret"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void pingUbuntuOne(String user) throws U1PingException, IOException {
        HttpGet get = new HttpGet(U1FileAPI.FILES_BASE + "/oauth/sso-finished-so-get-tokens/" + URLEncoder.encode(user, "UTF-8"));
        authorizer.signRequest(get);
        HttpResponse response = client.execute(get);
        EntityUtils.consume(response.getEntity());
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new U1PingException(response.getStatusLine().toString());
        }
    }
}
