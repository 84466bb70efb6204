package com.valtalix.mz.appui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.BackupNotificationHelper;

import timber.log.Timber;

/**
 * Re-schedules the WhatsApp memory check after a reboot. All other actions are ignored.
 */
public class NotifyWhatsAppMemoryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive : action - %s", intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            BackupNotificationHelper.scheduleWhatsAppMemoryCheck(context);
        }
    }
}
