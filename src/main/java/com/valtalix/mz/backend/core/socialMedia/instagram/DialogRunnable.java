/*
 * Opens the sign-in web dialog at the provider's authorization address with the provider's code
 * listener, then attaches the dismiss handler that reports a cancelled login. login posts it to
 * the UI thread. Its fields carry that call's callback and key through to the dismiss handler.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.app.Activity;
import android.app.Dialog;

import files.ResultCallback;

class DialogRunnable implements Runnable {

    final InstagramProvider provider;
    final Activity activity;
    final ResultCallback callback;
    final String key;

    DialogRunnable(InstagramProvider provider, Activity activity, ResultCallback callback, String key) {
        this.provider = provider;
        this.activity = activity;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        Dialog dialog = new InstagramDialog(activity, InstagramProvider.getAuthorizeUrl(provider), provider.authListener);
        dialog.show();
        dialog.setOnDismissListener(new DialogDismissListener(this));
    }
}
