/*
 * Re-schedules the low internal memory check through BackupNotificationHelper after the device
 * finishes booting. It logs every other action and does nothing else.
 */
package com.valtalix.mz.appui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.BackupNotificationHelper;

import timber.log.Timber;

public class NotifyLowInternalMemoryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive : action -  %s", intent.getAction());
        // Boot is the only action handled. Scheduled checks are lost on reboot, so they must be
        // set again.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            BackupNotificationHelper.scheduleLowInternalMemoryCheck(context);
        }
    }
}
