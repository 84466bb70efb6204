// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

public class BoxSharedLink {
    public enum Access {
        OPEN
    }

    private final String url;

    public BoxSharedLink(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
