/*
 * Saves and loads one Google account's user name, password, token and auth key in the app's
 * default shared preferences, through a single shared instance. The password is encrypted with
 * PrivateManager before storage and decrypted on read, and the same key name must be passed to
 * both calls. Token methods read and write any preference key the caller names. setGoogleAccount
 * should run before getGoogleAccountId, since the id is derived from the stored user name.
 */
package com.valtalix.mz.cloud.gdocs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtalix.mz.cloud.AbstractGoogleAccountManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.lock.PrivateManager;

public class GoogledocsAccount extends AbstractGoogleAccountManager {
    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static GoogledocsAccount gdocsAccount = new GoogledocsAccount();

    public static GoogledocsAccount getInstance() {
        return gdocsAccount;
    }

    private static final String PREFS_NAME = "mmm_prefs_google_docs";
    /**
     * The encrypted-pass-length key is also the second argument to both encrypt and decrypt, tying
     * the stored password to that key name.
     */
    public static final String GOOGLE_DOCS_ACCOUNT_PREFS_NAME = "google_account_prefs_name";
    public static final String GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS_LENGTH = "google_account_prefs_encrypted_pass_length";
    public static final String GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS = "google_account_prefs_encrypted_pass";
    public static final String GOOGLE_DOCS_ACCOUNT_PREFS_TOKEN = "GOOGLE_DOCS_account_prefs_token";
    public static final String GOOGLE_DOCS_ACCOUNT_PREFS_AUTHKEY = "GOOGLE_DOCS_account_prefs_authkey";

    @Override
    protected boolean setGoogleAccount(Context context, CloudAuthEntity entity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(GOOGLE_DOCS_ACCOUNT_PREFS_NAME, entity.getUser());

        // A null or empty password writes null, which removes any earlier stored password instead
        // of leaving a stale one.
        if (entity.getPass() != null && entity.getPass().length() > 0) {
            String encryptedPass = PrivateManager.getInstance().encrypt(entity.getPass(),
                    GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS_LENGTH, context);
            editor.putString(GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS, encryptedPass);
        } else
            editor.putString(GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS, null);

        // Token and auth key are stored as plain strings, including null values.
        editor.putString(GOOGLE_DOCS_ACCOUNT_PREFS_TOKEN, entity.getToken());
        editor.putString(GOOGLE_DOCS_ACCOUNT_PREFS_AUTHKEY, entity.getAuthKey());
        // return false in case of failure
        return editor.commit();
    }

    @Override
    protected CloudAuthEntity getGoogleAccountName(Context context) {
        // Stays null when no user name is saved; password, token and auth key are read only when a
        // user exists.
        CloudAuthEntity entity = null;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String user = prefs.getString(GOOGLE_DOCS_ACCOUNT_PREFS_NAME, null);
        String pwd = prefs.getString(GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS, null);
        if (user != null) {
            entity = new CloudAuthEntity();
            entity.setUser(user);

            // With no stored password, the entity's pass is left unset.
            if (pwd != null) {
                String decrypted = PrivateManager.getInstance().decrypt(pwd,
                        GOOGLE_DOCS_ACCOUNT_PREFS_ENCRYPTED_PASS_LENGTH, context);
                entity.setPass(decrypted);
            }
            // pwd is reused to hold the token and then the auth key.
            pwd = prefs.getString(GOOGLE_DOCS_ACCOUNT_PREFS_TOKEN, null);
            entity.setToken(pwd);
            pwd = prefs.getString(GOOGLE_DOCS_ACCOUNT_PREFS_AUTHKEY, null);
            entity.setAuthKey(pwd);
        }

        return entity;
    }

    @Override
    protected String getGoogleAccountId(Context context) {
        CloudAuthEntity authEntity = getGoogleAccountName(context);
        // The id comes from the stored user string via getOnlyUserId.
        return AbstractGoogleAccountManager.getOnlyUserId(authEntity.getUser());
    }

    @Override
    protected boolean setAuthToken(Context context, String token, String tokenType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // tokenType is the preference key itself, so passing the token or auth key constant
        // overwrites the value setGoogleAccount saved.
        editor.putString(tokenType, token);
        // return false in case of failure
        return editor.commit();
    }

    @Override
    protected String getAuthToken(Context context, String tokenType) {
        String token = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when nothing is stored under that key.
        token = prefs.getString(tokenType, null);
        return token;
    }

}
