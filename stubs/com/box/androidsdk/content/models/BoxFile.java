// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

import java.util.Date;

public class BoxFile extends BoxItem {
    public BoxFile(String id, String name, Long size, Date createdAt, Date modifiedAt, BoxFolder parent, String sharedLink) {
        super(id, name, size, createdAt, modifiedAt, parent, sharedLink);
    }
}
