// Stand-in for the Ubuntu One APIs: what signs each request.
package com.ubuntuone.api.sso.authorizer;

import org.apache.http.HttpRequest;

public interface Authorizer {
    void signRequest(HttpRequest request);
}
