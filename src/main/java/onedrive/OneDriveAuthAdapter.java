package onedrive;

import android.app.Activity;
import android.app.Application;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

/**
 * Signs the user in to a Microsoft account for OneDrive. The account sign-in service can't be
 * reached from this build: connecting and logging in fail, so the provider stays signed out.
 */
public abstract class OneDriveAuthAdapter implements IAuthenticationProvider {

    private final Application application;
    private boolean signedIn;

    public OneDriveAuthAdapter(Application application) {
        this.application = application;
    }

    public abstract String getClientId();

    public abstract String[] getScopes();

    /** Silent sign-in with a stored account. */
    public void connect(ICallback<Void> callback) {
        callback.failure(new ClientException("Microsoft account sign-in is not available", null, GraphErrorCodes.AuthenticationFailure));
    }

    public void login(Activity activity, ICallback<Void> callback) {
        callback.failure(new ClientException("Microsoft account sign-in is not available", null, GraphErrorCodes.AuthenticationFailure));
    }

    public void logout(ICallback<Void> callback) {
        signedIn = false;
        callback.success(null);
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
