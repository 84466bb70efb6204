// Stand-in for the old Box.net Java API: the answer to a sign-in.
package cn.com.believer.songyuanframework.openapi.storage.box.functions;

public class GetAuthTokenResponse {
    private final String status;
    private final String authToken;

    public GetAuthTokenResponse(String status, String authToken) {
        this.status = status;
        this.authToken = authToken;
    }

    public String getStatus() {
        return status;
    }

    public String getAuthToken() {
        return authToken;
    }
}
