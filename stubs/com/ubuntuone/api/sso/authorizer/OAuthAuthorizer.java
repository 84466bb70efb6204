// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.sso.authorizer;

import com.ubuntuone.api.sso.model.AuthenticateResponse;

import oauth.signpost.signature.OAuthMessageSigner;

import org.apache.http.client.HttpClient;

public class OAuthAuthorizer {
    public OAuthAuthorizer(AuthenticateResponse response, OAuthMessageSigner signer) {
    }

    public static OAuthAuthorizer getWithTokens(String serializedTokens, OAuthMessageSigner signer) {
        return new OAuthAuthorizer(null, signer);
    }

    public static void syncTimeWithU1(HttpClient client) {
    }
}
