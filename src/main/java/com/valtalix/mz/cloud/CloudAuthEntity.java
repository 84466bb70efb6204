package com.valtalix.mz.cloud;

/**
 * The sign-in of one cloud service as its login tasks hand it to the manager's storeAuthKeys and
 * as getAuthKeys reads it back from the settings: user name, password, access token, key or
 * secret, and the token's expiry.
 */
public class CloudAuthEntity {
    private String user;
    private String pass;
    private String token;
    private String authKey;
    private String nickname;
    private long expires;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }
}
