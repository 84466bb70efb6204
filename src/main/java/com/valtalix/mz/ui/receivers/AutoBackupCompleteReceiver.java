/*
 * Handles two broadcasts. On device boot it reschedules the automatic backup through
 * BootScheduler. On the app's auto-backup action it starts the backup service, picking the variant
 * by API level. Any other action is logged and ignored.
 */
package com.valtalix.mz.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtalix.mz.backend.backup.AutoBackupService;
import com.valtalix.mz.backend.backup.AutoBackupServiceOreo;
import com.valtalix.mz.ui.utils.BootScheduler;

import timber.log.Timber;

public class AutoBackupCompleteReceiver extends BroadcastReceiver
{

    private final String logPrefix = AutoBackupCompleteReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.d(logPrefix + "AutoBackupCompleteReceiver triggered");
        if (intent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)) {
            Timber.d(logPrefix + "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_BOOT_COMPLETED");
            BootScheduler.scheduleAutoBackup(context);
        }
        else if (intent.getAction().equals("com.valtalix.mz.AUTO_BACKUP")) {
            Timber.d(logPrefix + "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_AUTO_BACKUP");
            // From API 26 a background app may not start an ordinary service, so
            // startForegroundService is used. The started service must then call startForeground
            // soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, AutoBackupServiceOreo.class));
            }else {
                context.startService(new Intent(context, AutoBackupService.class));
            }
        }
    }
}
