// Stand-in for the Ubuntu One sign-in: requests signed with the user name and password.
package com.ubuntuone.api.sso.authorizer;

import org.apache.http.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicAuthorizer implements Authorizer {
    private final String header;

    public BasicAuthorizer(String user, String password) {
        header = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void signRequest(HttpRequest request) {
        request.setHeader("Authorization", header);
    }
}
