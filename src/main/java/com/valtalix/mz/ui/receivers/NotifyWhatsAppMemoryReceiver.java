/*
 * Reacts to boot by rescheduling the WhatsApp storage check through BootScheduler. On the app's
 * check action it starts the WhatsApp memory service, but only if AppInstallChecker reports the
 * package com.whatsapp as installed. On Android 8.0 and later the foreground variant is started,
 * and on older versions the plain one.
 */
package com.valtalix.mz.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valtalix.mz.ui.utils.AppInstallChecker;
import com.valtalix.mz.ui.utils.BootScheduler;
import com.valtalix.mz.ui.service.WhatsAppMemoryService;
import com.valtalix.mz.ui.service.WhatsAppMemoryServiceOreo;

import timber.log.Timber;

public class NotifyWhatsAppMemoryReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Timber.d("onReceive : action - "+intent.getAction());
        if (intent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)) {
            BootScheduler.scheduleWhatsAppMemoryCheck(context);
        }
        else if(intent.getAction().equals("com.valtalix.mz.CHECK_WHATSAPP_MEMORY")){
            AppInstallChecker appInstallChecker = AppInstallChecker.getInstance();
            // If WhatsApp is absent, nothing is started, so no folder scan and no notification
            // happen on this run.
            if(appInstallChecker.isAppInstalled(context.getPackageManager(),"com.whatsapp")){
                Timber.d("WhatsApp installed");
                // The API 26 background-start limit makes the foreground start necessary here.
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
