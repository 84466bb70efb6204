/*
 * Second half of a login. Once authentication has succeeded, this task fetches the signed-in
 * user's profile from Microsoft Graph in the background and turns it into the login result for the
 * caller. It clears the provider's pending login callback when it finishes, which lets login()
 * accept a new request.
 */
package onedrive;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.User;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import result.LoginResult2;

import album.UserInfo;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

class FetchUserTask extends AdvancedAsyncTask<Void, Void, User> {
    final LoginCallback parent;

    FetchUserTask(LoginCallback loginCallback, QueuePriority queuePriority, ThreadPriority threadPriority) {
        super(queuePriority, threadPriority);
        this.parent = loginCallback;
    }

    @Override
    protected User doInBackground(Void... params) {
        // A provider that is no longer signed in skips the request and yields null.
        if (parent.provider.isConnected()) {
            IGraphServiceClient graphClient = OneDriveProvider.getGraphClient(parent.provider);
            // Synchronous Graph call; a failure gives null, which onPostExecute reports.
            try {
                return graphClient.getMe().buildRequest().get();
            } catch (ClientException e) {
                Timber.e(e, e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(User user) {
        super.onPostExecute(user);
        // A null user means the provider was not connected or the request failed; this is reported
        // as a mount error.
        if (user == null) {
            parent.callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_mounting),
                    parent.accountName, parent.location));
        } else {
            parent.callback.onSuccess(new LoginResult2(
                    parent.accountName, parent.location,
                    new UserInfo(user.displayName, user.userPrincipalName, ""))
            );
        }
        // Runs on both paths, after the callback, so a later login() call is no longer ignored.
        OneDriveProvider.setPendingCallback(parent.provider, null);
    }
}
