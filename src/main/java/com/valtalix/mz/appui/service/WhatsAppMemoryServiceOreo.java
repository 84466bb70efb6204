/*
 * On Android O and later, starts WhatsAppMemoryService from a foreground service. It creates the
 * media-memory channel, becomes a foreground service with a blank sync-icon notification, starts
 * the worker service and then stops itself. onDestroy removes the foreground notification. Below O
 * it does nothing and just returns.
 */
package com.valtalix.mz.appui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class WhatsAppMemoryServiceOreo extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Passing true removes the placeholder notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Create channel to show notifications.
            String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_WHATSAPP_MEMORY";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "WhatsApp Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = builder.setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build();

            // Uses foreground id 11, the same id WhatsAppMemoryService uses for its notification.
            startForeground(11, notification);
            startService(new Intent(this, WhatsAppMemoryService.class));

            // Stops right after handing off to the worker; onDestroy then clears the placeholder.
            stopSelf();
        }

        // START_NOT_STICKY: the system does not restart this service after killing it, and that
        // applies below O as well.
        return START_NOT_STICKY;
    }
}
