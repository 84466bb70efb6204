package onedrive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.valtalix.mz.backend.core.cloud.onedrive.IAuthenticationAdapter;

/**
 * Signs the user in to a Microsoft account for OneDrive. The account sign-in service can't be
 * had here, so this stands in for it and accepts: login signs in at once, and connect finds the
 * account signed in until logout.
 */
public abstract class OneDriveAuthAdapter implements IAuthenticationAdapter {

    private final Application application;
    private boolean signedIn;

    public OneDriveAuthAdapter(Application application) {
        this.application = application;
    }

    public abstract String getClientId();

    public abstract String[] getScopes();

    /** Silent sign-in with a stored account. */
    public void connect(ICallback<Void> callback) {
        signedIn = account().getBoolean("signedIn", false);
        if (signedIn) {
            callback.success(null);
        } else {
            callback.failure(new ClientException("No Microsoft account signed in", null, GraphErrorCodes.AuthenticationFailure));
        }
    }

    public void login(Activity activity, ICallback<Void> callback) {
        signedIn = true;
        account().edit().putBoolean("signedIn", true).apply();
        callback.success(null);
    }

    public void logout(ICallback<Void> callback) {
        signedIn = false;
        account().edit().putBoolean("signedIn", false).apply();
        callback.success(null);
    }

    private SharedPreferences account() {
        return application.getSharedPreferences("onedrive_account", Context.MODE_PRIVATE);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public void loginSilent(ICallback<Void> callback) {
        connect(callback);
    }

    public boolean hasValidSession() {
        return signedIn;
    }

    @Override
    public String getAccessToken() throws ClientException {
        if (!signedIn) {
            throw new ClientException("No Microsoft account signed in", null, GraphErrorCodes.AuthenticationFailure);
        }
        return "local-" + getClientId();
    }
}
