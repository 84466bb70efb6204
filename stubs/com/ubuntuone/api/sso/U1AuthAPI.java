// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.sso;

import com.ubuntuone.api.sso.exceptions.AuthenticationException;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import org.apache.http.client.HttpClient;

public class U1AuthAPI {
    public U1AuthAPI(String packageName, String version, HttpClient client, Object authorizer) {
    }

    public AuthenticateResponse authenticate(String tokenName) throws AuthenticationException {
        throw new AuthenticationException("Ubuntu One is shut down");
    }

    public void setAuthorizer(Object authorizer) {
    }

    public void pingUbuntuOne(String username) {
    }
}
