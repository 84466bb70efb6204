package com.valtalix.mz.cloud.boxnet;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.CloudWebView;
import com.valtalix.mz.cloud.GoogleAccountWebLoginAsyncTask;

import java.util.UUID;

/**
 * Box's sign-in on its own page: the page opens in CloudWebView (request 78 of the dialog's
 * owner), which hands back the code Box sends to the app's address; the code buys the tokens, and
 * the service is added. Results as the other sign-ins give them: 1 signed in, -6 not added, 0
 * refused or left.
 */
public class BoxnetWebloginAsyncTask extends AsyncTask<Void, Void, Integer> {
    /** Set by the dialog's owner when the page has closed; the task waits for it. */
    public static volatile boolean sLoginComplete;

    private final CloudLoginDialog mLoginDialog;
    private final Context mContext;
    private final int mProcessType;
    private final BoxnetManager mCloudManager = BoxnetManager.getInstance();

    public BoxnetWebloginAsyncTask(CloudLoginDialog loginDialog, int processType) {
        mLoginDialog = loginDialog;
        mContext = loginDialog.getContext();
        mProcessType = processType;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        sLoginComplete = false;
        CloudWebView.sOAuthVerifier = null;
        Intent page = new Intent(mContext, CloudWebView.class);
        page.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        page.putExtra("param_load_url", CloudConstants.serverUrl("https://account.box.com/api/oauth2/authorize")
                + "?response_type=code&client_id=" + BoxnetManager.CLIENT_ID
                + "&redirect_uri=" + GoogleAccountWebLoginAsyncTask.OAUTH_CALLBACK_URL
                + "&state=" + UUID.randomUUID());
        mLoginDialog.getOwnerActivity().startActivityForResult(page, 78);
        while (!sLoginComplete) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        String code = CloudWebView.sOAuthVerifier;
        String token = code == null ? null : mCloudManager.requestToken(mContext, "authorization_code", code);
        if (token == null) return 0;
        if (mProcessType == 3) mCloudManager.clearPreference(mContext);
        CloudAuthEntity authEntity = new CloudAuthEntity();
        authEntity.setToken(token);
        if (mCloudManager.authenticate(mContext, authEntity) != 1 || !mCloudManager.storeAuthKeys(mContext, authEntity)) {
            return 0;
        }
        if (!mCloudManager.addService(mContext)) {
            mCloudManager.clearPreference(mContext);
            return -6;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 1) {
            Utils.showToastLong(mContext, mContext.getString(result == -6 ? R.string.inform_cloud_network_error : R.string.login_error));
        }
        mLoginDialog.setLoggedIn(result == 1);
    }
}
