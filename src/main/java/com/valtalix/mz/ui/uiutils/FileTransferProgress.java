package com.valtalix.mz.ui.uiutils;

import android.content.Context;
import android.content.Intent;

import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.appui.activity.FileTransferActivity;

public class FileTransferProgress {

  /**
   * Opens the transfer screen with the action and destination passed as intent extras.
   */
  public static void showFileTransferProgressScreen(
      Context context, FileAction actionMode, String destinationPath) {
    // Locks on the caller's context, so two calls on the same context cannot overlap while the
    // intent is built and sent.
    synchronized (context) {
      Intent intent = new Intent(context, FileTransferActivity.class);
      intent.putExtra("fileAction", actionMode);
      intent.putExtra("fileTransferDestination", destinationPath);
      context.startActivity(intent);
    }
  }
}
