/*
 * Reads, saves and clears the Instagram sign-in state (access token, user id, username and full
 * name) by passing every call to the PreferencesManager singleton, so the class holds no fields
 * and all instances see the same state.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import com.valtalix.mz.utils.PreferencesManager;

public class InstagramSession
{
    public void storeAccessToken(String accessToken, String id, String username, String name)
    {
        PreferencesManager.getInstance().storeAccessToken(accessToken, id, username, name);
    }

    public void resetAccessToken()
    {
        PreferencesManager.getInstance().resetAccessToken();
    }

    public String getUsername()
    {
        return PreferencesManager.getInstance().getInstagramUsername();
    }

    public String getId()
    {
        return PreferencesManager.getInstance().getInstagramId();
    }

    public String getName()
    {
        return PreferencesManager.getInstance().getInstagramName();
    }

    public String getAccessToken()
    {
        return PreferencesManager.getInstance().getInstagramAccessToken();
    }
}
