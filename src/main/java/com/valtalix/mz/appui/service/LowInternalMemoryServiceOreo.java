/*
 * On Android O and later, starts LowInternalMemoryService from a foreground service. It creates
 * the low-memory channel, becomes a foreground service with a blank warning-icon notification,
 * starts the worker service and then stops itself. onDestroy removes the foreground notification.
 * Below O it does nothing and just returns.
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

public class LowInternalMemoryServiceOreo extends Service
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
            String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_LOW_MEMORY";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Low Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            // Uses foreground id 10, the same id LowInternalMemoryService uses for its
            // notification.
            startForeground(10, notification);
            startService(new Intent(this, LowInternalMemoryService.class));

            // Stops right after handing off to the worker; onDestroy then clears the placeholder.
            stopSelf();
        }

        // START_NOT_STICKY: the system does not restart this service after killing it, and that
        // applies below O as well.
        return START_NOT_STICKY;
    }
}
