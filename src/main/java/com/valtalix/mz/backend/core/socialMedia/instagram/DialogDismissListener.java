/*
 * Reports a failed login to the caller when the sign-in dialog closes before an authorization code
 * has arrived. Once a code is received, the token exchange reports the result instead.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.content.DialogInterface;

import app.browse.TreeNode;

import app.files.ErrorFactory;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final DialogRunnable runnable;

    DialogDismissListener(DialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {


        if (!runnable.provider.authInProgress) {
            runnable.callback.onError(new TreeNode(ErrorFactory.getInstance().authFailed().build(), runnable.key));
        }
    }
}
