package com.valtalix.mz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The oldest generation's alarms and requests: a scheduled backup's alarm starts the backup
 * service's backup, and START_SCANNER (sent when a backup ends) indexes the files again.
 */
public class MMMReceiver extends BroadcastReceiver {
    public static final String ACTION_SCHEDULED_BACKUP = "com.valtalix.mz.action.SCHEDULED_BACKUP";
    public static final String ACTION_START_SCANNER = "com.valtalix.mz.action.START_SCANNER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SCHEDULED_BACKUP.equals(intent.getAction())) {
            context.startService(new Intent(context, MMMBackupService.class)
                    .putExtra(MMMBackupService.CMDNAME, MMMBackupService.CMDBACKUP));
        } else if (ACTION_START_SCANNER.equals(intent.getAction())) {
            context.startService(new Intent(context, MMMScannerService.class));
        }
    }
}
