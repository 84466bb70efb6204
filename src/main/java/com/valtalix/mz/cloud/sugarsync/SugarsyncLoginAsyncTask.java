/*
 * Runs a login for the cloud service in the background. doInBackground authenticates the user and
 * password through SugarsyncManager. On result 1 it stores the auth keys and then adds the
 * service, clearing preferences and returning -5 or -6 if either step fails. onPostExecute maps
 * the code to a toast and, when the task came from a CloudLoginDialog, tells the dialog the login
 * state. mProcessType picks which successes reach the dialog and whether failures stay silent.
 */
package com.valtalix.mz.cloud.sugarsync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;

public class SugarsyncLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

	private static final String	TAG			= SugarsyncLoginAsyncTask.class.getSimpleName();
	Context						mContext;
	SugarsyncManager			mCloudManager;
	String						mUser;
	String						mPassword;
	String						mErrorMessage	= "";
	String						mToken			= "";
	private int					mProcessType;
	CloudLoginDialog					mLoginDialog	= null;

	/**
	 * Login Async Task.
	 * @param context
	 * @param user
	 * @param password
	 * @param processType
	 */
	public SugarsyncLoginAsyncTask( Context context, String user, String password, int processType) {
		this.mContext = context;
		this.mUser = user;
		this.mPassword = password;
		this.mProcessType = processType;
		this.mCloudManager = SugarsyncManager.getInstance();
	}
	
	/**
	 * Keeping the dialog lets onPostExecute report the outcome. The Context constructor leaves
	 * mLoginDialog null, so only toasts appear.
	 */
	public SugarsyncLoginAsyncTask( CloudLoginDialog act, String user, String password, int processType) {
		this.mContext = act.getContext();
		this.mLoginDialog = act;
		this.mUser = user;
		this.mPassword = password;
		this.mProcessType = processType;
		this.mCloudManager = SugarsyncManager.getInstance();
	}

	/**
	 * Calls the server in a background thread since this is a network
	 * operation, can't run in the main UI thread!
	 */
	@Override
	protected Integer doInBackground( Void... nothing ) {
		// -1 stays the result if an exception is thrown before authenticate returns.
		int retCode = -1;
		CloudAuthEntity authEntity;
		try {
			authEntity = new CloudAuthEntity();
			authEntity.setUser(mUser);
			authEntity.setPass(mPassword);
			Log.e(TAG,"authenticate 1");
			Log.e(TAG,"mUser = "+mUser);
			retCode = mCloudManager.authenticate( mContext, authEntity );
			Log.e(TAG,"authenticate 2");
			// addService runs only after storeAuthKeys succeeds.
			if ( retCode== 1) {
				authEntity.setToken( mToken );
				if (!mCloudManager.storeAuthKeys( mContext, authEntity) ) {
					// Clearing preferences on either failure discards the partly stored login.
					mCloudManager.clearPreference( mContext );
					retCode= -5;
				} else {
					if ( !mCloudManager.addService( mContext ) ) {
						mCloudManager.clearPreference( mContext );
						retCode= -6;
					}
				}
			}
		} catch ( Exception ex ) {
			// Any exception, including one from storing keys or adding the service, overrides the
			// earlier code with -1.
			retCode = -1;
			Log.e( TAG, "Error in logging in.", ex );
		}

		return retCode;
	}
	
	@Override
	protected void onPostExecute( Integer mResult ) {
		switch ( mResult ) {
		// storing the keys or adding the service failed
		case -6:
		// Both post-authentication failures show the network error, whatever the process type.
		case -5:
			Utils.showToastLong( mContext, mContext.getResources().getString( R.string.inform_cloud_network_error));
			if(mLoginDialog != null)
				mLoginDialog.setLoggedIn(false);
			break;
		case 1:
			// Success is reported only for process types 1 and 3; other types show nothing.
			switch(mProcessType) {
				case 1:
					if(mLoginDialog != null)
						mLoginDialog.setLoggedIn(true);
					break;
				case 3:
					if(mLoginDialog != null)
						mLoginDialog.setLoggedIn(true);
					break;
			}
			break;
		default:
			// process type 6 fails silently
			if(mProcessType == 6) break;
			switch ( mResult ) {
			case -4:
				Utils.showToastLong( mContext, mContext.getResources().getString( R.string.ssl_error));
				break;
			case -1:
				Utils.showToastLong( mContext, mContext.getResources().getString( R.string.inform_cloud_network_error));
				break;
			default:
				// Any other code besides 1, -4, -5 and -6, apart from -1, falls to the generic
				// login error.
				Utils.showToastLong( mContext, mContext.getResources().getString( R.string.login_error));
				break;
			}
			if(mLoginDialog != null)
				mLoginDialog.setLoggedIn(false);
		}
	}
}
