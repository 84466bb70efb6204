package com.microsoft.graph.authentication;

import android.app.Activity;

import com.microsoft.graph.concurrency.ICallback;

/**
 * An authentication provider that can also log the user in and out.
 */
public interface IAuthenticationAdapter extends IAuthenticationProvider {

    /**
     * Login
     *
     * @param activity context
     * @param callback the callback for when the authentication has finished
     */
    void login(final Activity activity, final ICallback<Void> callback);

    /**
     * Logout
     *
     * @param callback the callback for when the logout has finished
     */
    void logout(final ICallback<Void> callback);

}
