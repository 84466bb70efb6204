/*
 * The check only runs when a package named "com.whatsapp" is installed. A foreground service is
 * used on Android 8 and above, and a plain service below that.
 */
package com.valtalix.mz.appui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtalix.mz.appui.service.WhatsAppMemoryService;
import com.valtalix.mz.appui.service.WhatsAppMemoryServiceOreo;

import app.util.AppInfo;
import app.util.BackupNotificationHelper;

import timber.log.Timber;

/**
 * Re-schedules the WhatsApp memory check after a reboot; CHECK_WHATSAPP_MEMORY runs the check in
 * the memory service. All other actions are ignored.
 */
public class NotifyWhatsAppMemoryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive : action - %s", intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            BackupNotificationHelper.scheduleWhatsAppMemoryCheck(context);
        }
        else if(intent.getAction().equals("com.valtalix.mz.CHECK_WHATSAPP_MEMORY")){
            // When the package is missing, only a log line is written and no service starts.
            if(AppInfo.getInstance().isAppInstalled(context.getPackageManager(),"com.whatsapp")){
                Timber.d("WhatsApp installed");
                // From Android 8, a service started from a broadcast must be a foreground service.
                // That service must call startForeground soon after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, WhatsAppMemoryServiceOreo.class));
                }else {
                    context.startService(new Intent(context, WhatsAppMemoryService.class));
                }
            }
            else{
                Timber.d("WhatsApp not installed");
            }

        }
    }
}
