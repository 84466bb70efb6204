/*
 * Measures one media folder in internal storage and posts a notification when it takes up more
 * than 25 percent of internal capacity. onHandleIntent calls requestStorageStats, whose callback
 * first stores the storage span in storageStats and only then runs checkWhatsAppStorage. That
 * order matters because the check divides by the span's end. The folder path is built from the
 * internal root's LocalFileSource path, and its size is summed recursively into totalFileSize.
 */
package com.valtalix.mz.appui.service;

import app.permission.StorageManager2;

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

import album.FileItem;
import files.DownloadOptions;
import files.ResultCallback;

import album.SpanResult;
import album.Span;

import app.browse.TreeNode;

import model.StorageLocation;

import timber.log.Timber;

import saf.LocalFileSource;

import java.io.File;

import app.backup2.DeviceInfo;

public class WhatsAppMemoryService extends IntentService
{
    /**
     * Running total of file sizes; reset before each calculation.
     */
    private long totalFileSize = 0;
    /**
     * Set by the requestStorageStats callback before checkWhatsAppStorage reads it; its end value
     * is the total capacity used as the divisor.
     */
    private Span storageStats;

    /**
     * IntentService needs a worker thread name; an empty one is given.
     */
    public WhatsAppMemoryService()
    {
        super("");
    }

    // Adds up the sizes of all readable, non-hidden files below the given path
    public void calculateFileSize(File file)
    {
        // A missing path, or a directory whose listFiles returns null, adds nothing. A hidden or
        // unreadable directory is skipped along with its whole subtree.
        if (file.exists())
        {
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File fileCurrent : files)
                {
                    if (!fileCurrent.isHidden() && fileCurrent.canRead())
                    {
                        if (fileCurrent.isDirectory())
                        {
                            // Recursion adds into the shared field, so a caller must zero
                            // totalFileSize first, as checkWhatsAppStorage does.
                            calculateFileSize(fileCurrent);
                        }
                        else if (fileCurrent.isFile())
                        {
                            // Entries that are neither plain files nor directories are ignored.
                            totalFileSize = totalFileSize + fileCurrent.length();
                        }
                    }

                }
            }
        }
    }

    private void checkWhatsAppStorage()
    {
        FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL);
        // With no internal root, or no adapter for it, the method returns without notifying.
        if (root != null)
        {
            DownloadOptions storage = StorageManager2.getInstance().getSourceAdapter(root);
            if (storage != null)
            {
                // The internal root's adapter must be a LocalFileSource, because the cast here is
                // unchecked.
                String rootPath = (((LocalFileSource) storage).getRootPath());

                // With root R, the path becomes R/Android/media/com.whatsapp/WhatsApp when
                // hasWhatsAppFolder is true, and R/WhatsApp otherwise.
                if (DeviceInfo.getInstance().hasWhatsAppFolder(rootPath))
                {
                    rootPath = rootPath + "/Android/media/com.whatsapp";
                }

                rootPath = rootPath + "/WhatsApp";

                Timber.d("WhatsApp Path - " + rootPath);
                File file = new File(rootPath);
                // Reset so that a later intent handled by the same service instance starts from
                // zero rather than adding to the previous total.
                totalFileSize = 0;
                calculateFileSize(file);
                double usedSpace = totalFileSize;
                double totalSpace = storageStats.getEnd();
                // Example: 3 GB of files on 10 GB total gives 30 percent.
                double usagePercentage = usedSpace * 100 / totalSpace;

                // WhatsApp notification has to happen only if the occupied space is more
                // than 25% of Internal memory
                Timber.d("Memory usagePercentage - " + usagePercentage);
                // Rounding up means 24.1 becomes 25, which is not above 25, so no notification;
                // 25.01 becomes 26 and notifies.
                if (Math.ceil(usagePercentage) > 25)
                {
                    LocalyticsAnalytics.getInstance().tagEvent("Push Notification- More Whatsapp Files");
                    showWhatsAppMemoryNotification();

                }
            }
        }
    }

    private void requestStorageStats()
    {
        // On error, storageStats stays unset and checkWhatsAppStorage is never called.
        ResultCallback observer = new ResultCallback<SpanResult>()
        {
            @Override
            public void onError(TreeNode d)
            {

            }

            @Override
            public void onSuccess(SpanResult statsResult)
            {
                storageStats = statsResult.getSpan();
                checkWhatsAppStorage();
            }
        };

        Timber.d("WhatsApp memory intent received");

        StorageManager2.getInstance().requestStorageSpace(observer, StorageLocation.INTERNAL);
    }

    private void showWhatsAppMemoryNotification()
    {
        final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.whatsapp_memory_notification_layout);

        final Intent intent = new Intent(this, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("whatsAppMemoryNotificationClick", true);

        // Request code 11 and notification id 11 differ from the low-memory service's 0 and 10, so
        // the two notifications and their intents stay separate.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final NotificationCompat.Builder mBuilder;

        //Since Android O, need to create channel for showing notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // WhatsAppMemoryServiceOreo uses the same channel id, so both post to one channel.
            String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_WHATSAPP_MEMORY";
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "WhatsApp Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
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
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
        else
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        // Id 11 replaces any earlier notification of this kind; WhatsAppMemoryServiceOreo also
        // uses it for its foreground notification.
        mNotifyManager.notify(11, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // All work happens through requestStorageStats and its callback.
        requestStorageStats();
    }
}
