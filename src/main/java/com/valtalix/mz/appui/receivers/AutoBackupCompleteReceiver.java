/*
 * Handles two broadcasts for automatic backup. After a reboot it schedules the auto backup again.
 * On the AUTO_BACKUP action it starts one backup run, and the way it does so depends on the
 * Android version. Android 12 and above reschedule and then enqueue a WorkManager job. Android 8
 * to 11 start a foreground service, and older versions start a plain service.
 */
package com.valtalix.mz.appui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.AutoBackupService;
import com.valtalix.mz.backend.backup.AutoBackupServiceOreo;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import java.util.Calendar;

import app.util.BackupNotificationHelper;

import timber.log.Timber;

public class AutoBackupCompleteReceiver extends BroadcastReceiver {
    private final String logTag = AutoBackupCompleteReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d(logTag + "AutoBackupCompleteReceiver triggered");
        // getAction() is compared directly, so an intent without an action would throw here.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Timber.d(logTag + "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_BOOT_COMPLETED");
            BackupNotificationHelper.scheduleAutoBackup(context, false);
        } else if (intent.getAction().equals("com.valtalix.mz.AUTO_BACKUP")) {
            Timber.d(logTag + "AutoBackupCompleteReceiver triggeredArgsKey.ACTION_AUTO_BACKUP");
            int sdkInt = Build.VERSION.SDK_INT;
            // From Android 12, apps in the background usually may not start foreground services.
            // This branch uses expedited WorkManager work instead, and falls back to normal work
            // when the expedited quota runs out.
            if (sdkInt >= Build.VERSION_CODES.S) {
                // The reset and reschedule happen before the work is queued, so the next alarm is
                // set even if this run fails.
                BackupNotificationHelper.resetAutoBackup(context);
                BackupNotificationHelper.scheduleAutoBackup(context, false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). A trigger on a Wednesday gives
                // "AutoBackupPeriodicWork4".
                String tag = "AutoBackupPeriodicWork" + day;
                Timber.d("AutoBackupCompleteReceiver triggered tag =%s", tag);
                OneTimeWorkRequest periodicWorkRequest =
                        new OneTimeWorkRequest.Builder(AutoBackupWorker.class)
                                .addTag(tag)
                                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                .build();
                // The tag is also the unique work name. REPLACE cancels any pending job for the
                // same weekday and keeps only this one.
                WorkManager.getInstance(context)
                        .enqueueUniqueWork(tag, ExistingWorkPolicy.REPLACE, periodicWorkRequest);
            } else if (sdkInt >= Build.VERSION_CODES.O) {
                // On Android 8 to 11, the started service must call startForeground soon after
                // starting, or the system stops the app.
                context.startForegroundService(new Intent(context, AutoBackupServiceOreo.class));
            } else {
                context.startService(new Intent(context, AutoBackupService.class));
            }
        }
    }
}
