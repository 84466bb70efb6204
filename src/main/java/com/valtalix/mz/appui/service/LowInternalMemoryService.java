/*
 * Checks internal storage usage in the background and posts a notification when usage is above 60
 * percent. onHandleIntent asks StorageManager2 for the internal storage span. The callback treats
 * the span's start as used space and its end as total space. A high reading tags an analytics
 * event and shows a notification that opens DrawerActivity. Errors from the storage request are
 * ignored.
 */
package com.valtalix.mz.appui.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.localytics.LocalyticsAnalytics;

import app.permission.StorageManager2;

import files.ResultCallback;

import album.SpanResult;
import album.Span;

import app.browse.TreeNode;

import model.StorageLocation;

import timber.log.Timber;

public class LowInternalMemoryService extends IntentService
{
    /**
     * IntentService needs a worker thread name; an empty one is given.
     */
    public LowInternalMemoryService()
    {
        super("");
    }

    private void showLowMemoryNotification()
    {
        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.internal_memory_low_notification_layout);

        // REORDER_TO_FRONT brings an existing DrawerActivity forward instead of stacking a new
        // one, and the extra lets the activity recognise a tap on this notification.
        final Intent intent = new Intent(this, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("lowMemoryNotificationClick", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated notifications reuse one
        // PendingIntent and refresh its extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder;

        //Since Android O, need to create channel for showing notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // LowInternalMemoryServiceOreo uses the same channel id, so both post to one channel.
            // Creating a channel that already exists does not duplicate it.
            String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_LOW_MEMORY";
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Low Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        else
        {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContent(contentView);
        
        // Lollipop and later get the separate notification icon; older versions fall back to the
        // launcher icon.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
        else
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // Id 10 replaces any earlier low-memory notification instead of adding a second one.
        // LowInternalMemoryServiceOreo also uses this id for its foreground notification.
        mNotifyManager.notify(10, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        ResultCallback<SpanResult> observer = new ResultCallback<SpanResult>()
        {
            @Override
            public void onError(TreeNode d)
            {

            }

            @Override
            public void onSuccess(SpanResult statsResult)
            {
                Span storageStats = statsResult.getSpan();
                double usedSpace = storageStats.getStart();
                double totalSpace = storageStats.getEnd();
                // Example: 45 used of 64 total gives about 70.3 percent.
                double usagePercentage = usedSpace / totalSpace * 100;

                //Only send notification when memory usage is more than 60%
                Timber.d("Memory usagePercentage - " + usagePercentage);
                // Rounding up means 60.2 becomes 61 and notifies, while exactly 60.0 stays 60 and
                // does not.
                if (Math.ceil(usagePercentage) > 60)
                {
                    LocalyticsAnalytics.getInstance().tagEvent("Push Notification- Low memory");
                    showLowMemoryNotification();
                }
            }
        };

        Timber.d("LOW memory intent received");

        // All checking happens inside the observer; nothing after this call uses the result.
        StorageManager2.getInstance().requestStorageSpace(observer, StorageLocation.INTERNAL);
    }
}
