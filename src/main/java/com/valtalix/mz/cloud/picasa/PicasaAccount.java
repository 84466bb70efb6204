/*
 * Gives Picasa one shared account object that handles the Google account and its tokens exactly as
 * GoogledocsAccount does, since each override only calls the superclass with the same arguments.
 */
package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.gdocs.GoogledocsAccount;

/**
 * The Google account that Picasa signs in with: the one Google Docs keeps, with its tokens.
 */
public class PicasaAccount extends GoogledocsAccount {
    /**
     * Created when the class loads, so getInstance returns this same object every time without
     * locking.
     */
    private static final PicasaAccount picasaAccount = new PicasaAccount();

    public static PicasaAccount getInstance() {
        return picasaAccount;
    }

    @Override
    protected boolean setGoogleAccount(Context context, CloudAuthEntity entity) {
        return super.setGoogleAccount(context, entity);
    }

    @Override
    protected CloudAuthEntity getGoogleAccountName(Context context) {
        return super.getGoogleAccountName(context);
    }

    @Override
    protected String getGoogleAccountId(Context context) {
        return super.getGoogleAccountId(context);
    }

    @Override
    protected boolean setAuthToken(Context context, String token, String tokenType) {
        return super.setAuthToken(context, token, tokenType);
    }

    @Override
    protected String getAuthToken(Context context, String tokenType) {
        return super.getAuthToken(context, tokenType);
    }
}
