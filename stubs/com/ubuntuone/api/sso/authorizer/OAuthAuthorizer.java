// Stand-in for the Ubuntu One APIs: requests signed with the token the sign-in handed out (the
// replacement server checks the token, not the signature).
package com.ubuntuone.api.sso.authorizer;

import com.ubuntuone.api.sso.model.AuthenticateResponse;

import oauth.signpost.signature.OAuthMessageSigner;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

public class OAuthAuthorizer implements Authorizer {
    private final String token;

    public OAuthAuthorizer(AuthenticateResponse response, OAuthMessageSigner signer) {
        token = response.getToken();
    }

    private OAuthAuthorizer(String token) {
        this.token = token;
    }

    /** From the token pair in one string, as AuthenticateResponse.getSerialized gives it. */
    public static OAuthAuthorizer getWithTokens(String serialized, OAuthMessageSigner signer) {
        return new OAuthAuthorizer(serialized.split(":")[0]);
    }

    /** Signatures here carry no time, so there is no clock to align. */
    public static void syncTimeWithU1(HttpClient client) {
    }

    @Override
    public void signRequest(HttpRequest request) {
        request.setHeader("Authorization", "OAuth oauth_token=\"" + token + "\"");
    }
}
