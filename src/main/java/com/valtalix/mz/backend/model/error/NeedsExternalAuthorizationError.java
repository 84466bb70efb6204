/*
 * Carries, with its message, an Intent and a request code for whoever catches it to start an
 * outside authorization step; both are kept as given and only read back.
 */
package com.valtalix.mz.backend.model.error;

import android.content.Intent;

public class NeedsExternalAuthorizationError extends Error {

    private final Intent mIntent;
    private final int mRequestCode;

    public NeedsExternalAuthorizationError(String message, Intent intent, int requestCode) {
        super(message, false);
        mIntent = intent;
        mRequestCode = requestCode;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
