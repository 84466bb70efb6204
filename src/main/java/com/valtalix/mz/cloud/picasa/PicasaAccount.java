package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.gdocs.GoogledocsAccount;

/** Picasa's Google account: the same stored Google account as Google Docs, opened to PicasaManager. */
public class PicasaAccount extends GoogledocsAccount {
    private static final PicasaAccount instance = new PicasaAccount();

    public static PicasaAccount getInstance() {
        return instance;
    }

    @Override
    public boolean setGoogleAccount(Context context, CloudAuthEntity entity) {
        return super.setGoogleAccount(context, entity);
    }

    @Override
    public CloudAuthEntity getGoogleAccountName(Context context) {
        return super.getGoogleAccountName(context);
    }

    @Override
    public String getGoogleAccountId(Context context) {
        return super.getGoogleAccountId(context);
    }

    @Override
    public String getAuthToken(Context context, String accountName) {
        return super.getAuthToken(context, accountName);
    }

    @Override
    public boolean setAuthToken(Context context, String accountId, String authToken) {
        return super.setAuthToken(context, accountId, authToken);
    }
}
