// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

import java.util.Date;

/**
 * Values are fixed at construction here, whereas the SDK's items read them from the server's JSON
 * and give null for fields that were not requested.
 */
public abstract class BoxItem {
    private final String id;
    private final String name;
    private final Long size;
    private final Date createdAt;
    private final Date modifiedAt;
    private final BoxFolder parent;
    private final String sharedLink;

    protected BoxItem(String id, String name, Long size, Date createdAt, Date modifiedAt, BoxFolder parent, String sharedLink) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
        this.parent = parent;
        this.sharedLink = sharedLink;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public BoxFolder getParent() {
        return parent;
    }

    public BoxSharedLink getSharedLink() {
        return sharedLink == null ? null : new BoxSharedLink(sharedLink);
    }
}
