/*
 * Receives a StorageManager2 download result and passes it to the UI thread. On success, it posts
 * OpenFileRunnable, but only when the result's task id is still in the activity's pendingTaskIds.
 * On error, it drops the id from pendingTaskIds and posts ShowDownloadErrorRunnable, even when the
 * id was no longer pending. Nothing is posted once the activity is finishing.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.net.Uri;
import android.text.TextUtils;

import app.browse.TreeNode;

import results.DownloadResult;

import files.ResultCallback;

import timber.log.Timber;

/**
 * Receives the download result; showChooser is the value passed to startDownload and later
 * forwarded to openApkFile.
 */
class FileLoadCallback implements ResultCallback<DownloadResult> {

    /**
     * Both runnables read the activity's file and pendingTaskIds, and the flag, through this
     * callback.
     */
    final AppZipDocumentMiscActivity activity;
    final boolean showChooser;

    FileLoadCallback(AppZipDocumentMiscActivity activity,
                     boolean showChooser) {
        this.activity = activity;
        this.showChooser = showChooser;
    }

    @Override
    public void onError(TreeNode treeNode) {
        // The error node's name carries the task id. With an empty or null id, the error is
        // ignored entirely and the spinner keeps running.
        String taskId = treeNode.getName();
        if (!TextUtils.isEmpty(taskId)) {
            if (activity.pendingTaskIds.contains(taskId)) {
                activity.pendingTaskIds.remove(taskId);
            }
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new ShowDownloadErrorRunnable(this, treeNode));
            }
        }
    }

    @Override
    public void onSuccess(DownloadResult result) {
        // checked on the UI thread, once startDownload has recorded the request's id
        activity.runOnUiThread(() -> {
        // A result whose id is empty or no longer pending is dropped, for example one whose id
        // OpenFileRunnable has already removed.
        String taskId = result.getTaskId();
        if (!TextUtils.isEmpty(taskId) && activity.pendingTaskIds.contains(taskId)) {
            Uri responseUri = result.getUri();
            Timber.d(
                    "openFileIntent: responseUri - "
                            + responseUri);
            activity.file.getType();
            if (!activity.isFinishing()) {
                // The id stays in pendingTaskIds until OpenFileRunnable removes it after opening
                // the file.
                activity.runOnUiThread(new OpenFileRunnable(this, responseUri, taskId));
            }
        }
        });
    }
}
