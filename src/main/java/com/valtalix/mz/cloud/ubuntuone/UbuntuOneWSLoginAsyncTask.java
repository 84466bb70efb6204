/*
 * Logs in to the cloud service in the background and reports the result to the user.
 * doInBackground calls authenticate with the user and password. On a result of 1 it stores the
 * keys, keeping any returned token in place of the password, then adds the service. A failed store
 * returns -5 and a failed add returns -6, and both clear the saved preferences. onPostExecute maps
 * each code to the login dialog state and a toast. Process type 6 suppresses the toast and dialog
 * update for general failures.
 */
package com.valtalix.mz.cloud.ubuntuone;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;

public class UbuntuOneWSLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = UbuntuOneWSLoginAsyncTask.class
			.getSimpleName();
	String mUser;
	String mPassword;
	CloudLoginDialog mLoginDialog;
	UbuntuOneManager mCloudManager;
	Context mContext;
	private int mProcessType;
	String mErrorMessage = "";

	/**
	 * With this constructor mLoginDialog stays null, so every dialog update below is skipped.
	 */
	public UbuntuOneWSLoginAsyncTask(Context context, String user,
			String password, int processType) {
		mContext = context;
		mUser = user;
		mPassword = password;
		mProcessType = processType;
		mCloudManager = UbuntuOneManager.getInstance();
	}

	public UbuntuOneWSLoginAsyncTask(CloudLoginDialog act, String user,
			String password, int processType) {
		mContext = act.getContext();
		mLoginDialog = act;
		mUser = user;
		mPassword = password;
		mProcessType = processType;
		mCloudManager = UbuntuOneManager.getInstance();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays -1 if authenticate throws, which onPostExecute shows as a network error.
		int res = -1;
		try {
			CloudAuthEntity entity = new CloudAuthEntity();
			entity.setUser(mUser);
			entity.setPass(mPassword);
			res = mCloudManager.authenticate(mContext, entity);
			if (1 == res) {
				// a new token is kept in place of the password
				if (entity.getToken() != null)
					entity.setPass(entity.getToken());
				boolean isSuccess = mCloudManager.storeAuthKeys(mContext,
						entity);
				if (!isSuccess) {
					res = -5;
					mCloudManager.clearPreference(mContext);
					// Returns early so addService is not tried after the keys fail to store.
					return res;
				}

				isSuccess = mCloudManager.addService(mContext);
				if (!isSuccess) {
					res = -6;
					mCloudManager.clearPreference(mContext);					
				}
			}
		} catch (Exception e) {
			res = -1;
			Log.e(TAG, "Error in logging in.", e);
		}
		return res;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		switch (result) {
		case 1:
			final int what = mProcessType;
			// Only process types 1 and 3 mark the dialog logged in. Other types ignore success.
			switch (what) {
			case 1:
				if (mLoginDialog != null)
					mLoginDialog.setLoggedIn(true);
				break;
			case 3:
				if (mLoginDialog != null)
					mLoginDialog.setLoggedIn(true);
				break;
			}
			break;
		case -5:
		case -6:
			Utils.showToastLong(mContext, mContext.getResources().getString(
					R.string.inform_cloud_network_error));			
			if (mLoginDialog != null)
				mLoginDialog.setLoggedIn(false);
			break;
		default:
			// For process type 6, a failure other than -5 or -6 shows no toast and leaves the
			// dialog unchanged.
			if (mProcessType != 6) {
				switch (result) {
				case -1:

					Utils.showToastLong(mContext, mContext.getResources()
							.getString(R.string.inform_cloud_network_error));
					break;
				// Result -4 shows the SSL error, and any other unlisted code shows the generic
				// login error.
				case -4:
					Utils.showToastLong(mContext, mContext.getResources()
							.getString(R.string.ssl_error));
					break;
				default:
					Utils.showToastLong(mContext, mContext.getResources()
							.getString(R.string.login_error));					
				}
				if (mLoginDialog != null)
					mLoginDialog.setLoggedIn(false);
			}			
			break;	
		}
	}
}
