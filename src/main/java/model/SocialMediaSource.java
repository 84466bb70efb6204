/*
 * Social media sources that map to both integer codes and Uri scheme strings. fromScheme and
 * getScheme are inverses for the three sources, with GOOGLE_PHOTOS using the scheme "picasa".
 */
package model;

import java.io.Serializable;

public enum SocialMediaSource implements Serializable {
    FACEBOOK (0),
    INSTAGRAM (1),
    GOOGLE_PHOTOS(2);

    private int mValue;

    private SocialMediaSource(int value) {
        this.mValue = value;
    }

    public static SocialMediaSource fromInt(int value) {
        switch (value) {
            case 0:
                return FACEBOOK;

            case 1:
                return INSTAGRAM;

            case 2:
                return GOOGLE_PHOTOS;
        }
        return null;
    }

    public static SocialMediaSource fromScheme(String scheme) {
        // A null scheme throws NullPointerException in this string switch, and an unknown scheme
        // returns null.
        switch (scheme) {
            case "facebook":
                return FACEBOOK;

            case "picasa":
                return GOOGLE_PHOTOS;

            case "instagram":
                return INSTAGRAM;
        }
        return null;
    }

    public String getScheme() {
        switch (this) {
            case FACEBOOK:
                return "facebook";

            case INSTAGRAM:
                return "instagram";

            case GOOGLE_PHOTOS:
                return "picasa";

            // Java requires every path to return a value, although each of the three constants has
            // its own case above.
            default:
                return "";
        }
    }

    public int getValue() {
        return mValue;
    }
}
