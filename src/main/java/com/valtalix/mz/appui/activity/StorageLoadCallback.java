/*
 * On success, sends a broadcast limited to this app with a USB-device-attached action, then
 * refreshes the storage views on the UI thread through StorageRefreshRunnable. On error, it shows
 * the error node's key as a message.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.text.TextUtils;

import result.LoginResult2;

import files.ResultCallback;

import app.browse.TreeNode;

class StorageLoadCallback implements ResultCallback<LoginResult2> {

  final DrawerActivity activity;
  final boolean showFiles;

  StorageLoadCallback(DrawerActivity activity, boolean showFiles) {
    this.activity = activity;
    this.showFiles = showFiles;
  }

  @Override
  public void onSuccess(LoginResult2 loginResult2) {
    Intent intent =
            new Intent("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED");
    // setPackage limits delivery to receivers in this app's own package.
    intent.setPackage(activity.getPackageName());
    activity.getApplicationContext().sendBroadcast(
            intent);
    activity.runOnUiThread(new StorageRefreshRunnable(this));
  }

  @Override
  public void onError(TreeNode node) {
    // A null node or an empty key shows nothing. Unlike onSuccess, this message is not posted
    // through runOnUiThread.
    if( node != null ) {
      String error_message = node.getKey();
      if (!TextUtils.isEmpty(error_message))
        DrawerActivity.showMessageFor(activity, error_message);
    }
  }
}
