/*
 * Handles the result of the interactive OneDrive sign-in started by OneDriveProvider.login. It
 * keeps the account name and location so that success and error results can both be tagged with
 * them. A successful sign-in is not reported yet: it starts FetchUserTask, which fetches the user
 * profile and reports.
 */
package onedrive;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import files.ResultCallback;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

import model.StorageLocation;

class LoginCallback implements ICallback<Void> {
    final OneDriveProvider provider;
    final ResultCallback callback;
    final String accountName;
    final StorageLocation location;

    LoginCallback(OneDriveProvider provider, ResultCallback callback, String accountName, StorageLocation location) {
        this.provider = provider;
        this.callback = callback;
        this.accountName = accountName;
        this.location = location;
    }

    @Override
    public void success(Void aVoid) {
        // Nothing is reported here. FetchUserTask answers the caller after fetching the profile
        // and then clears the pending login.
        new FetchUserTask(this, QueuePriority.HIGH, ThreadPriority.HIGH).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    @Override
    public void failure(ClientException ex) {
        Timber.e(ex, ex.getMessage());
        ex.printStackTrace();
        // Rejected credentials get a credential error; any other failure is reported as a mount
        // error.
        if (ex.isError(GraphErrorCodes.AuthenticationFailure)) {
            callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_credential), accountName, location));
        } else {
            callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_mounting), accountName, location));
        }
        // Clearing the pending callback lets the user try again, since login() ignores calls while
        // one is set.
        OneDriveProvider.setPendingCallback(provider, null);
    }
}
