// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.sso.authorizer;

public class BasicAuthorizer {
    public BasicAuthorizer(String username, String password) {
    }
}
