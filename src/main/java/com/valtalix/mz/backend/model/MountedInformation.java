package com.valtalix.mz.backend.model;

/**
 * The account or device a source was mounted with: its user name and, for accounts, e-mail
 * address and picture.
 */
public class MountedInformation {
    private final String username;
    private final String email;
    private final String pictureUrl;

    public MountedInformation(String username) {
        this(username, null, null);
    }

    public MountedInformation(String username, String email, String pictureUrl) {
        this.username = username;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
