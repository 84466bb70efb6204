/*
 * Declares the contract for saving and reading a Google account, its id and its auth token per
 * Context, plus a static helper that strips the domain from an account string.
 */
package com.valtalix.mz.cloud;

import android.content.Context;

public abstract class AbstractGoogleAccountManager {
	
    /**
     * Returns the text before the first "@" when "@" occurs after index 0, so "id@host" gives "id"
     * and "a@b@c" gives "a"; null, a string without "@", or one starting with "@" is returned
     * unchanged.
     */
    public  static String getOnlyUserId(String who) {
        if (who != null &&  who.indexOf("@") > 0) {
          //get the user id only
          String[] sArray= who.split("@");
          return sArray[0];
        }
        return who;    	
    }
    
    protected abstract boolean setGoogleAccount(Context context, CloudAuthEntity account);
    protected abstract CloudAuthEntity getGoogleAccountName(Context context);
    protected abstract String getGoogleAccountId(Context context);
    protected abstract String getAuthToken(Context context, String accountName);
    protected abstract boolean setAuthToken(Context context, String accountId, String authToken);
}
