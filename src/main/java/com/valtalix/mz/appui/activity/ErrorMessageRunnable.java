/*
 * Runs on the UI thread after a failed My Files load. It calls DrawerActivity.hideDdScanFor on the
 * callback's activity, then shows the node's key as a message.
 */
package com.valtalix.mz.appui.activity;

import android.text.TextUtils;

import app.browse.TreeNode;

class ErrorMessageRunnable implements Runnable {
  final MyFilesLoadCallback callback;
  final TreeNode node;

  ErrorMessageRunnable(MyFilesLoadCallback callback, TreeNode node) {
    this.callback = callback;
    this.node = node;
  }

  @Override
  public void run() {
    DrawerActivity.hideDdScanFor(callback.activity);
    // The error node's key carries the message text, and a null or empty key shows nothing.
    String error_message = node.getKey();
    if (!TextUtils.isEmpty(error_message))
      DrawerActivity.showMessageFor(callback.activity, error_message);
  }
}
