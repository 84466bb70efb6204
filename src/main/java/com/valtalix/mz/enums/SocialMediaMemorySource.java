/*
 * Social and photo services a file can come from, each with an int code and a Uri scheme string;
 * fromInt and fromScheme map back, giving null for unknown input.
 */
package com.valtalix.mz.enums;

import java.io.Serializable;

public enum SocialMediaMemorySource implements Serializable {

    FACEBOOK(0),
    INSTAGRAM(1),
    GOOGLE_PHOTOS(2),
    PICASA(3);

    private int mValue;

    SocialMediaMemorySource(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    public static SocialMediaMemorySource fromInt(int value){

        switch (value){
            case 0: return FACEBOOK;
            case 1: return INSTAGRAM;
            case 2: return GOOGLE_PHOTOS;
            case 3: return PICASA;
        }

        return null;
    }

    /**
     * GOOGLE_PHOTOS and PICASA share the scheme "picasa", so a scheme alone cannot tell them
     * apart.
     */
    public String getScheme(){

        switch (this){
            case FACEBOOK:
                return "facebook";
            case INSTAGRAM:
                return "instagram";
            case GOOGLE_PHOTOS:
            case PICASA:
                return "picasa";
        }
        return "";
    }

    /**
     * The shared "picasa" scheme maps to GOOGLE_PHOTOS, so PICASA's scheme passed through here
     * comes back as GOOGLE_PHOTOS; a null scheme throws NullPointerException.
     */
    public static SocialMediaMemorySource fromScheme(String scheme) {
        switch (scheme) {
            case "facebook":
                return FACEBOOK;
            case "instagram":
                return INSTAGRAM;
            case "picasa":
                return GOOGLE_PHOTOS;
        }
        return null;
    }

}
