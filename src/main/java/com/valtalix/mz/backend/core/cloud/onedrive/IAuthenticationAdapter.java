/*
 * Extends the Graph SDK authentication provider with interactive, silent and sign-out flows that
 * report through callbacks.
 */
package com.valtalix.mz.backend.core.cloud.onedrive;

import android.app.Activity;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;

public interface IAuthenticationAdapter extends IAuthenticationProvider {

    public void login(Activity activityInstance, final ICallback<Void> callback);

    public void logout(final ICallback<Void> callback);

    public void loginSilent(final ICallback<Void> callback);

    /**
     * Declared to throw the SDK's ClientException, so callers must handle token failures.
     */
    public String getAccessToken() throws ClientException;

}
