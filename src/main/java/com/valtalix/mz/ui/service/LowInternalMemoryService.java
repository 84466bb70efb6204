/*
 * Checks how full internal storage is and posts a silent notification when use is above 60
 * percent. onHandleIntent builds a callback and asks StorageManager for internal memory info. On
 * success the callback turns used/total into a percentage and calls showNotification when over the
 * limit. Errors are dropped without a log or notification. The notification opens DrawerActivity
 * with the boolean extra lowMemoryNotificationClick set.
 */
package com.valtalix.mz.ui.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.managers.StorageManager;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.errors.OperationError;
import com.valtalix.mz.ui.activity.DrawerActivity;

import timber.log.Timber;

public class LowInternalMemoryService extends IntentService
{

    public LowInternalMemoryService()
    {
        super("");
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        ResultCallback<MemoryInfoResult> resultCallback = new ResultCallback<MemoryInfoResult>()
        {
            @Override
            public void onSuccess(MemoryInfoResult memoryInfoResult)
            {
                SpaceInfo spaceInfo = memoryInfoResult.getSpaceInfo();
                // If total space is 0, this floating-point division gives NaN or Infinity rather
                // than throwing. NaN never passes the check below, while Infinity does.
                double usagePercentage = ((double) spaceInfo.getUsedSpace() / (double) spaceInfo.getTotalSpace()) * 100;
                Timber.d("Memory usagePercentage - " + usagePercentage);
                // Rounding up means any fraction above 60 notifies. With 60.2 of 100 GB used, 60.2
                // becomes 61, which is over 60, so it notifies. With exactly 60.0 the value stays
                // 60 and nothing is shown.
                double value = Math.ceil(usagePercentage);
                if (value > 60) {
                    showNotification();
                }
            }

            @Override
            public void onError(OperationError operationError)
            {

            }
        };
        Timber.d("LOW memory intent received");
        StorageManager.getInstance().getMemoryInfo(resultCallback, MemorySource.INTERNAL);
    }


    private void showNotification()
    {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.internal_memory_low_notification_layout);
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("lowMemoryNotificationClick", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent keeps
        // its identity but gets this intent's extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From API 26 a notification must name a channel. Creating a channel whose ID already
        // exists does not reset its importance or user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chanelId = "com.valtalix.mz.NOTIFICATION_LOW_MEMORY";
            builder = new NotificationCompat.Builder(LowInternalMemoryService.this, chanelId);
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, "Low Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Sound, lights and vibration are turned off so the channel posts quietly.
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }else {
            builder = new NotificationCompat.Builder(LowInternalMemoryService.this);
        }
        builder.setContentIntent(resultPendingIntent).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true).setContent(contentView);

        // API 21 and above use the dedicated notification icon, and older versions fall back to
        // the launcher icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.mipmap.notification_ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        Notification notification = builder.build();
        // The fixed ID 10 makes each new alert replace the previous one instead of stacking. It
        // differs from the WhatsApp service's ID 11, so the two alerts can appear together.
        mNotificationManager.notify(10, notification);
    }

}
