/*
 * Runs on the UI thread after a failed download: it stops the spinner and shows one of two
 * snackbar messages chosen from the error node's key.
 */
package com.valtalix.mz.appui.activity.filepreview;

import app.browse.TreeNode;

import com.valtalix.mz.R;

class ShowDownloadErrorRunnable implements Runnable {
    final FileLoadCallback callback;
    final TreeNode node;

    ShowDownloadErrorRunnable(FileLoadCallback callback,
                              TreeNode node) {
        this.callback = callback;
        this.node = node;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        // A key equal, ignoring case, to the error_file_download text shows the
        // no_internet_connection message; any other key shows the error_file_download message.
        if (node.getKey().equalsIgnoreCase(callback.activity.getString(R.string.error_file_download)))
            callback.activity.showSnackbar(callback.activity.getString(R.string.no_internet_connection));
        else
            callback.activity.showSnackbar(callback.activity.getString(R.string.error_file_download));

    }
}
