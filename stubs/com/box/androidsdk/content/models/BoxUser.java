// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.models;

public class BoxUser {

    public String getName() {
        return null;
    }

    public String getLogin() {
        return null;
    }

    public String getAvatarURL() {
        return null;
    }

    public Long getSpaceUsed() {
        return null;
    }

    public Long getSpaceAmount() {
        return null;
    }
}
