// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.models;

import java.util.Date;

public abstract class BoxItem {

    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public Long getSize() {
        return null;
    }

    public Date getCreatedAt() {
        return null;
    }

    public Date getModifiedAt() {
        return null;
    }

    public BoxFolder getParent() {
        return null;
    }

    public BoxSharedLink getSharedLink() {
        return null;
    }
}
