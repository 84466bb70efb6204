/*
 * Signs in to Dropbox with a user name and password on a background thread, then reports the
 * outcome to a login dialog on the UI thread. The constructor takes the API and config from the
 * shared DropboxManager. doInBackground authenticates, checks the account, stores the credentials
 * and token pair, and registers the service, returning an integer code. onPostExecute turns that
 * code into a logged-in flag or an error toast.
 */
package com.valtalix.mz.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client.DropboxAPI;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;

public class DropboxLoginAsyncTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = DropboxLoginAsyncTask.class
			.getSimpleName();
	Context mContext;
	DropboxManager mDropboxManager;
	CloudLoginDialog mDropboxLogin;
	DropboxAPI.Account mAccount;
	String mUser;
	String mPassword;
	String mErrorMessage = "";
	DropboxAPI mApi;
	DropboxAPI.Config mConfig;
	private int mProcessType;

	public DropboxLoginAsyncTask(CloudLoginDialog act, String user,
			String password, int processType, Context context) {
		mContext = context;
		mDropboxLogin = act;
		mUser = user;
		mPassword = password;
		mDropboxManager = DropboxManager.getInstance();
		mApi = mDropboxManager.getAPI(mContext);
		mConfig = mDropboxManager.getConfig(mContext);
		mProcessType = processType;
	}

	@Override
	protected Integer doInBackground(Void... param) {

		int result = 0;
		try {
			mConfig = mApi.authenticate(mConfig, mUser, mPassword);
			mDropboxManager.setConfig(mConfig);

			result = mConfig.authStatus;
			// Any authStatus other than 1 is returned unchanged, unless the detail text names an
			// SSLException.
			if (result != 1) {
				// -4 marks an SSL failure
				if (mConfig.authDetail.contains("SSLException"))
					result = -4;

				return result;
			} else {
				mAccount = mApi.accountInfo();
				if (!mAccount.isError()) {
					// For process type 3 the stored preferences are emptied before the new
					// credentials and token pair are written.
					if (mProcessType == 3)
						mDropboxManager.clearPreference(mContext);

					CloudAuthEntity authEntity = new CloudAuthEntity();
					authEntity.setUser(mUser);
					authEntity.setPass(mPassword);
					authEntity.setAuthKey(mConfig.accessTokenKey);
					authEntity.setToken(mConfig.accessTokenSecret);
					mDropboxManager.storeAuthKeys(mContext, authEntity);
					// If registering the service fails, the keys just stored are cleared again and
					// 0 is returned.
					if (!mDropboxManager.addService(mContext)) {
						mDropboxManager.clearPreference(mContext);
						result = 0;
					} else {
						result = 1;
					}

				} else {
					Log.e(TAG, "Account info error: " + mAccount.httpCode
							+ " " + mAccount.httpReason);
					result = 0;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in logging in.", e);
			// Any exception, network ones included, yields 2, which onPostExecute logs as a
			// network error with the config's auth detail.
			result = 2;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		Log.d(TAG, "result" + result);
		if (result == 1) {

			// Only process types 1 and 3 mark the dialog as logged in; for any other type a result
			// of 1 is only logged.
			switch (mProcessType) {
			case 1:
				mDropboxLogin.setLoggedIn(true);
				break;
			case 3:
				mDropboxLogin.setLoggedIn(true);
				break;
			}
			Log.d(TAG, "Logged into Dropbox");
		} else {
			int message = R.string.login_error;
			if (result == 2) {
				Log.d(TAG, "Network error: " + mConfig.authDetail);
			} else if (result == -4) {
				message = R.string.ssl_error;

			} else {
				Log.d(TAG, "Unsuccessful login.");
			}
			Utils.showToastLong(mContext, mContext.getResources().getString(
					message));
			mDropboxLogin.setLoggedIn(false);
		}
	}
}
