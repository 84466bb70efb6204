// Stand-in for the Ubuntu One sign-in: the token pair it hands out, also in one string.
package com.ubuntuone.api.sso.model;

public class AuthenticateResponse {
    private final String token;
    private final String tokenSecret;

    public AuthenticateResponse(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getSerialized() {
        return token + ":" + tokenSecret;
    }
}
