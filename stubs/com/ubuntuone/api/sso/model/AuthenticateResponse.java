// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.sso.model;

public class AuthenticateResponse {
    private String serialized;

    public String getSerialized() { return serialized; }
}
