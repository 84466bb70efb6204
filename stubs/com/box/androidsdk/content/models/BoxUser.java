// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.models;

import com.box.androidsdk.content.LocalBox;

/** The one user of the local Box account; the space used is what its folder holds. */
public class BoxUser {
    public String getName() {
        return "Local User";
    }

    public String getLogin() {
        return "user@localhost";
    }

    public String getAvatarURL() {
        return null;
    }

    public Long getSpaceUsed() {
        return localcloud.Folders.used(LocalBox.root());
    }

    public Long getSpaceAmount() {
        return LocalBox.TOTAL;
    }
}
