/*
 * Runs on the UI thread after a successful download. It stops the spinner and opens the URI as an
 * APK for APPS items, or by MIME type for everything else. It then removes the task id, so a
 * repeat result for the same id is ignored by FileLoadCallback.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.net.Uri;

import app.util.FileOpener;

import model.FileCategory;

class OpenFileRunnable implements Runnable {
    final FileLoadCallback callback;
    final Uri uri;
    final String taskId;

    OpenFileRunnable(FileLoadCallback callback,
                     Uri uri,
                     String taskId) {
        this.callback = callback;
        this.uri = uri;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        if (callback.activity.file.getType() == FileCategory.APPS) {
            // showChooser is the value the activity passed to startDownload; onCreate passes
            // false.
            FileOpener.getInstance().openApkFile(uri, callback.activity, callback.showChooser);
        }else {
            FileOpener.getInstance().openFileWithMimeType(uri, callback.activity);
        }
        callback.activity.pendingTaskIds.remove(taskId);
    }
}
