/*
 * Runs an Amazon login off the UI thread. doInBackground authenticates the given user and password
 * through the AmazonManager singleton. On code 1 it stores the keys and registers the service,
 * clearing preferences and returning -5 or -6 if either step fails. onPostExecute turns the
 * resulting code into the login dialog's logged-in state and a toast, and mProcessType decides
 * whether failures are shown.
 */
package com.valtalix.mz.cloud.amazon;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;

public class AmazonWSLoginAsyncTask extends AsyncTask<Void, Void, Integer>{

	private static final String TAG = AmazonWSLoginAsyncTask.class.getSimpleName();
	   
	Context mContext = null;
	
	/**
	 * Null when built with the Context-only constructor, and every use below checks for null
	 * first.
	 */
	CloudLoginDialog mLoginDialog;
	
	AmazonManager mCloudManager = null;

	    String mUser = null;
	    String mPassword = null;
	    String mErrorMessage = "";
	    /**
	     * Chooses the UI reaction: 1 and 3 mark the dialog logged in on success, and 6 suppresses
	     * toasts and dialog updates for failures other than -5 and -6.
	     */
	    private int mProcessType;

	    // set connection values
	    public AmazonWSLoginAsyncTask(Context context, String user, String password, int processType) {        
	        mContext = context;
	        mUser = user;
	        mPassword = password;
	        mProcessType = processType;
	        mCloudManager = AmazonManager.getInstance();
	    }

	    public AmazonWSLoginAsyncTask(CloudLoginDialog act, String user, String password, int processType) {
	        mContext = act.getContext();
	        mLoginDialog = act;
	        mUser = user;
	        mPassword = password;
	        mProcessType = processType;
	        mCloudManager = AmazonManager.getInstance();
	    }
	    
	    @Override
	    protected Integer doInBackground(Void... params) {
	        // Codes other than 1 from authenticate pass through unchanged. Any exception forces
	        // -1, which onPostExecute shows as a network error.
	        int result = -1;
	        try {
	            
	        	CloudAuthEntity authEntity = new CloudAuthEntity();
				authEntity.setUser(mUser);
				authEntity.setPass(mPassword);
				
	            result = mCloudManager.authenticate(mContext, authEntity);
	            switch(result){
	            case 1: 	
	            	// Keys are stored before addService runs. Example: authenticate gives 1 and
	            	// storeAuthKeys returns false, so preferences are cleared, the result becomes
	            	// -5 and addService is never tried.
	            	if (!mCloudManager.storeAuthKeys(mContext, authEntity)) {
	            		mCloudManager.clearPreference(mContext);
	            		result = -5 ;
	            		break;
	            	}
	            	if (!mCloudManager.addService(mContext)) {
	            		mCloudManager.clearPreference(mContext);
	            		result = -6 ;
	            	}
	            	break;
	            }
	        } catch (Exception e) {
	        	result = -1;
	            Log.e(TAG, "Error in logging in.", e);
	        }
	        return result;
	    }
	    

	    @Override
	    protected void onPostExecute(Integer result) {
	        Resources resources = mContext.getResources();
	        
	        switch (result) {
	        	case 1: 				
	            	// Success with a process type other than 1 or 3 changes nothing here.
	            	switch (mProcessType) {
	                	case 1:
	                		if (mLoginDialog != null) mLoginDialog.setLoggedIn(true);
	                			break;
	                	case 3:
	                		if (mLoginDialog != null) mLoginDialog.setLoggedIn(true);
	                			break;
	                	 	}
	            	break;         
	            // -5 and -6 show the network-error toast and mark the dialog logged out even when
	            // mProcessType is 6.
	            case -6:
	            case -5:
	            	Utils.showToastLong(mContext, resources.getString(R.string.inform_cloud_network_error));
	            	if (mLoginDialog != null) mLoginDialog.setLoggedIn(false);
	            	break;
	            default:
	            	// Example: result -4 with process type 1 shows the SSL toast and marks the
	            	// dialog logged out, while with process type 6 nothing happens.
	            	if(mProcessType != 6){
	            		switch (result) {
	            			case -4:
	            				Utils.showToastLong(mContext, resources.getString(R.string.ssl_error));
	            				break;
	            			case -1:
	            				Utils.showToastLong(mContext, resources.getString(R.string.inform_cloud_network_error));
	            				break;
	            			default:
	            				Utils.showToastLong(mContext, resources.getString(R.string.login_error));
	            				break;
	            		}
	            		if (mLoginDialog != null) mLoginDialog.setLoggedIn(false);
	            	}	            	
	            	break;
	        }
	    }
}
