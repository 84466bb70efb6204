/*
 * Runs the indexer on an hourly alarm while holding a partial wake lock, so the device stays awake
 * until indexing reports back. scheduleAlarm and cancelAlarm build the same PendingIntent for this
 * receiver. onReceive starts Indexer with a callback that releases the lock on success or error.
 */
package com.valtalix.mz.backend.indexing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import indexing.Indexer;
import files.ResultCallback;
import app.browse.TreeNode;

public class IndexingBroadcastReceiver extends BroadcastReceiver {

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, IndexingBroadcastReceiver.class);
        // Request code 0 and the same explicit intent as scheduleAlarm make this PendingIntent
        // match the scheduled one, which is what lets cancel find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, IndexingBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Inexact so the system can batch it; the first delivery is due now, RTC_WAKEUP wakes the
        // device, and later ones come about every hour.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so every path below must release it: the callback on either
        // outcome, or this method when indexing does not start.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        wakeLock.acquire();

        ResultCallback<Void> callback = new ResultCallback<Void>() {
            @Override
            public void onError(TreeNode error) {
                wakeLock.release();
            }

            @Override
            public void onSuccess(Void aVoid) {
                synchronized (wakeLock) {
                    try {
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    } catch (Throwable th) {

                    }
                }
            }

        };

        boolean started = Indexer.getInstance().startIndexing(callback, false);
        if (started == false) {
            wakeLock.release();
        }
    }

}
