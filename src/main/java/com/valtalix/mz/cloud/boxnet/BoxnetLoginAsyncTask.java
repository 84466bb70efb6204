/*
 * Logs in to the Box service on a background thread and reports the outcome to the calling login
 * dialog. doInBackground authenticates, stores the token with the user and password, then
 * registers the service. It returns 1 on success, -4 on an SSL error, -6 when registering fails
 * and 0 for any other failure. onPostExecute turns that code into the dialog's logged-in state
 * and, on failure, a toast.
 */
package com.valtalix.mz.cloud.boxnet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.believer.songyuanframework.openapi.storage.box.BoxExternalAPI;
import cn.com.believer.songyuanframework.openapi.storage.box.functions.GetAuthTokenResponse;
import cn.com.believer.songyuanframework.openapi.storage.box.impl.simple.SimpleBoxImpl;
import cn.com.believer.songyuanframework.openapi.storage.box.objects.BoxException;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;

import java.io.IOException;

import javax.net.ssl.SSLException;

public class BoxnetLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = BoxnetLoginAsyncTask.class.getSimpleName();

    BoxnetManager mCloudManager;

    Context mContext;

    CloudLoginDialog mLoginDialog;

    String mToken = "";

    String mUser;

    String mPassword;

    String mErrorMessage = "";

    private int mProcessType;

    BoxExternalAPI mBoxExternalAPI;

    public BoxnetLoginAsyncTask(CloudLoginDialog act, String user, String password, int processType) {
        mContext = act.getContext();
        mLoginDialog = act;
        mUser = user;
        mPassword = password;
        mProcessType = processType;
        mCloudManager = BoxnetManager.getInstance();
        mBoxExternalAPI = new SimpleBoxImpl();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // 0 stays the result for a null response, a "not_logged_in" status and IO or Box
        // exceptions.
        int result = 0;

        GetAuthTokenResponse getAuthTokenResponse;
        try {
            getAuthTokenResponse = mCloudManager.simAuthentication(mUser,
                    mPassword, "YOUR_BOX_API_KEY");

            if (getAuthTokenResponse != null) {
                if (!"not_logged_in".equals(getAuthTokenResponse.getStatus())) {
                    mToken = getAuthTokenResponse.getAuthToken();
                } else {
                    return result;
                }
                // Process type 3 wipes the stored settings before the new keys are saved.
                if (mProcessType == 3)
                    mCloudManager.clearPreference(mContext);

                CloudAuthEntity authEntity = new CloudAuthEntity();
                authEntity.setToken(mToken);
                authEntity.setUser(mUser);
                authEntity.setPass(mPassword);

                mCloudManager.storeAuthKeys(mContext, authEntity);
                result = 1;

                // The keys are already stored at this point; if adding the service fails they are
                // wiped again, so no half-finished login remains, and the result becomes -6.
                if (!mCloudManager.addService(mContext)) {
                    mCloudManager.clearPreference(mContext);
                    result = -6;
                }
            }

        } catch (SSLException e) {
            // This catch must stay before the IOException one, which SSLException extends, or the
            // -4 code would never be set.
            result = -4;
            Log.w(TAG, "SSL error.", e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (BoxException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only process types 1 and 3 mark the dialog logged in; a success with any other type
        // changes nothing.
        if (result == 1) {// login successfully
            switch (mProcessType) {
                case 1:
                    mLoginDialog.setLoggedIn(true);
                    break;
                case 3:
                    mLoginDialog.setLoggedIn(true);
                    break;
                default:
                    break;
            }
        } else {// login failed
            // Only -4 gets the SSL message; 0 and -6 both show the generic login error.
            int resId = R.string.login_error;
            if (result == -4)
                resId = R.string.ssl_error;

            Utils.showToastLong(mContext, mContext.getResources().getString(resId));
            mLoginDialog.setLoggedIn(false);
        }
    }
}
