/*
 * Logs a user into a cloud account on a background thread and reports the outcome to a
 * CloudLoginDialog. doInBackground authenticates through the manager chosen by memory type; when
 * that returns 1, it also requires addService to succeed and otherwise clears the stored
 * preferences and returns -6. onPostExecute runs on the UI thread, shows the toast matching the
 * code, and calls setLoggedIn with true only for 1.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

public class GoogleAccountLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

    private final static String TAG = GoogleAccountLoginAsyncTask.class.getSimpleName();

    private String mErrorMessage = "";

    private String mGdocsToken = "";

    private String mSpreadsheetToken = "";

    private String mPicasaToken = "";

    private String mUser;

    private String mPassword;

    private int mMemoryType;

    private int mProcessType;

    private ICloudManager mCloudManager;

    private Context mContext;

    private CloudLoginDialog mLoginDialog;

    /**
     * The context is taken from the dialog, and the manager comes from the factory for the given
     * memory type.
     */
    public GoogleAccountLoginAsyncTask(CloudLoginDialog act, int memoryType,
            String user, String password, int processType) {
        mContext = act.getContext();
        mLoginDialog = act;
        mUser = user;
        mPassword = password;
        mMemoryType = memoryType;
        mProcessType = processType;
        mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Stays 0 if authenticate throws, and 0 later shows no toast and leaves the dialog logged
        // out.
        int result = 0;
        try {
            CloudAuthEntity authEntity = new CloudAuthEntity();
            authEntity.setUser(mUser);
            authEntity.setPass(mPassword);
            result = mCloudManager.authenticate(mContext, authEntity);
            // An authentication result of 1 is accepted only after addService succeeds. If it
            // returns false or throws, the stored preferences are cleared and -6 replaces the
            // result.
            if (result == 1) {
                boolean added = false;
                try {
                    added = mCloudManager.addService(mContext);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (added == false) {
                    mCloudManager.clearPreference(mContext);
                    result = -6;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return Integer.valueOf(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        boolean isLoggedIn = false;
        // Each known failure code gets its own toast. -6, which is set above when adding the
        // service fails, is shown as a network error.
        switch (result) {
            case 1:
                isLoggedIn = true;

                break;
            case -6:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.inform_cloud_network_error));
                break;
            case -2:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.login_incorrect));
                break;
            case -4:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.ssl_error));
                break;
            case GoogleAccountConstants.ACCOUNT_DELETED:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.google_account_deleted));
                break;
            case GoogleAccountConstants.ACCOUNT_DISABLED:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.google_account_disabled));
                break;
            case GoogleAccountConstants.BAD_AUTHENTICATION:
                Utils.showToastLong(
                        mContext,
                        mContext.getResources().getString(
                                R.string.google_account_bad_authentication));
                break;
            case GoogleAccountConstants.CAPTCHA_REQUIRED:
                Utils.showToastLong(
                        mContext,
                        mContext.getResources().getString(
                                R.string.google_account_captcha_required));
                break;
            case GoogleAccountConstants.NETWORK_ERROR:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.google_account_network_error));
                break;
            case GoogleAccountConstants.NOT_VERIFIED:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.google_account_not_verified));
                break;
            case GoogleAccountConstants.SERVICE_DISABLED:
                Utils.showToastLong(
                        mContext,
                        mContext.getResources().getString(
                                R.string.google_account_service_disabled));
                break;
            case GoogleAccountConstants.SERVICE_UNAVAILABLE:
                Utils.showToastLong(
                        mContext,
                        mContext.getResources().getString(
                                R.string.google_account_service_unavailable));
                break;
            case GoogleAccountConstants.TERMS_NOT_AGREED:
                Utils.showToastLong(
                        mContext,
                        mContext.getResources().getString(
                                R.string.google_account_terms_not_agreed));
                break;
            case GoogleAccountConstants.UNKNOWN:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.google_account_unknown));
                break;
            case -996:
                Utils.showToastLong(mContext,
                        mContext.getResources().getString(R.string.inform_cloud_no_user_metadata));
                break;
            // 0 and any unlisted code show nothing and leave isLoggedIn false.
            default:
                break;
        }

        // Called for every outcome, so the dialog always learns the result, not only on success.
        mLoginDialog.setLoggedIn(isLoggedIn);
    }
}
