/*
 * Handles broadcasts that keep automatic backups running: after the device finishes booting it
 * schedules the backup alarm again, and when the auto-backup action arrives it starts the backup
 * service.
 */
package com.valtalix.mz.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtalix.mz.backend.backup.AutoBackupService;
import com.valtalix.mz.ui.uiutils.AlarmUtilities;

public class AutoBackupCompleteReceiver extends BroadcastReceiver {

  private final String TAG = AutoBackupCompleteReceiver.class.getCanonicalName();

  @Override
  public void onReceive(Context context, Intent intent) {

    Log.d(TAG, "AutoBackupCompleteReceiver triggered");
    // Any action other than these two only produces the log line above and nothing else.
    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
      Log.d(TAG, "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_BOOT_COMPLETED");
      // The boot broadcast is where the backup alarm gets scheduled again.
      AlarmUtilities.setAlarmForAutoBackup(context);
    } else if (intent.getAction().equals("com.valtalix.mz.AUTO_BACKUP")) {
      Log.d(TAG, "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_AUTO_BACKUP");
      Intent intentStartAutoBackup = new Intent(context, AutoBackupService.class);
      context.startService(intentStartAutoBackup);
    }
  }
}
