/*
 * Receives the result of a load and moves both outcomes onto the activity's UI thread. Success
 * runs MyFilesRunnable and an error runs ErrorMessageRunnable, and both runnables read the
 * activity and the showFiles flag from this object.
 */
package com.valtalix.mz.appui.activity;

import app.browse.TreeNode;

import files.ResultCallback;

import result.LoginResult2;

class MyFilesLoadCallback implements ResultCallback<LoginResult2> {
  final DrawerActivity activity;
  final boolean showFiles;

  MyFilesLoadCallback(DrawerActivity activity, boolean showFiles) {
    this.activity = activity;
    this.showFiles = showFiles;
  }

  @Override
  public void onSuccess(LoginResult2 loginResult2) {
    activity.runOnUiThread(new MyFilesRunnable(this));
  }

  @Override
  public void onError(TreeNode node) {
    // A null error node is ignored entirely: hideDdScanFor is not called and no message is shown.
    if (node != null) {
      activity.runOnUiThread(new ErrorMessageRunnable(this, node));
    }
  }
}
