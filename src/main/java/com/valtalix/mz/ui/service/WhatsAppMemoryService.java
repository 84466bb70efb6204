/*
 * Measures the WhatsApp folder on internal storage and notifies when it exceeds 25 percent of
 * total internal space. onHandleIntent calls checkMemory, which requests internal space info. The
 * success callback stores the result in memoryInfo and then calls measureWhatsAppFolder. That
 * method resolves the internal root path through StorageManager, walks root/WhatsApp with
 * calculateSize adding into totalSize, and compares the sum against memoryInfo. The order is
 * required: measureWhatsAppFolder reads memoryInfo, so it must run only after the callback has set
 * it. A failed memory lookup ends the run silently.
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
import com.valtalix.mz.backend.core.storage.LocalStorageDevice;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.interfaces.StorageDevice;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.errors.OperationError;
import com.valtalix.mz.ui.activity.DrawerActivity;

import java.io.File;

import timber.log.Timber;

public class WhatsAppMemoryService extends IntentService
{

    /**
     * Running sum of the folder size, reset before each measurement.
     */
    private long totalSize = 0;
    /**
     * Internal space info set by the success callback and read by measureWhatsAppFolder as the
     * denominator.
     */
    private SpaceInfo memoryInfo;

    public WhatsAppMemoryService()
    {
        super("");
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {

        checkMemory();
    }

    private void checkMemory()
    {
        ResultCallback<MemoryInfoResult> resultCallback = new ResultCallback<MemoryInfoResult>()
        {
            @Override
            public void onSuccess(MemoryInfoResult memoryInfoResult)
            {
                memoryInfo = memoryInfoResult.getSpaceInfo();
                // Measuring starts only here, once memoryInfo holds a value.
                measureWhatsAppFolder();
            }

            @Override
            public void onError(OperationError operationError)
            {

            }
        };
        Timber.d("WhatsApp memory intent received");
        StorageManager.getInstance().getMemoryInfo(resultCallback, MemorySource.INTERNAL);
    }

    private void measureWhatsAppFolder()
    {
        // If no internal root is found, or it has no storage device, the run ends without
        // measuring or notifying.
        FileMetaData fileMetaData = StorageManager.getInstance().getRootFile(MemorySource.INTERNAL);
        if(fileMetaData!=null){
            StorageDevice storageDevice = StorageManager.getInstance().getStorageDevice(fileMetaData);
            if (storageDevice != null) {
                // Assumes the internal root's device is a LocalStorageDevice, whose path is the
                // base for the WhatsApp folder.
                String path=((LocalStorageDevice) storageDevice).getPath()+"/WhatsApp";
                Timber.d("WhatsApp Path - "+path);
                File myDir = new File(path);
                // The field lives on the service instance, so it must be zeroed before each walk.
                // Otherwise sizes from an earlier intent would be added in.
                totalSize = 0;
                calculateSize(myDir);
                // With a 3 GB folder on 10 GB total, the value is 30, which rounds up to 30, over
                // 25, so it notifies. A folder of exactly 2.5 GB gives 25, which is not over 25.
                double usagePercentage=(double)totalSize*100/(double)memoryInfo.getTotalSpace();
                Timber.d("Memory usagePercentage - " + usagePercentage);
                double value=Math.ceil(usagePercentage);
                if(value>25){
                    showNotification();
                }
            }
        }
    }

    // Adds the sizes of all visible, readable files below the directory to totalSize
    public void calculateSize(File myDir)
    {
        // A missing folder leaves totalSize at 0, so no notification follows.
        if (!myDir.exists()) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error. In that case nothing is
        // added.
        File[] files = myDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Hidden or unreadable entries are skipped, including whole hidden subfolders, so
                // their bytes are not counted.
                if (!file.isHidden() && file.canRead()) {
                    if (file.isDirectory()) {
                        // Recursion depth follows the folder nesting depth.
                        calculateSize(file);
                    } else if (file.isFile()) {
                        totalSize += file.length();
                    }
                }
            }
        }
    }

    private void showNotification()
    {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.whatsapp_memory_notification_layout);
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("whatsAppMemoryNotificationClick", true);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chanelId = "com.valtalix.mz.NOTIFICATION_WHATSAPP_MEMORY";
            builder = new NotificationCompat.Builder(WhatsAppMemoryService.this, chanelId);
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, "WhatsApp Memory Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }else {
            builder = new NotificationCompat.Builder(WhatsAppMemoryService.this);
        }
        builder.setContentIntent(resultPendingIntent).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(true).setContent(contentView);

        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.mipmap.notification_ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        Notification notification = builder.build();
        // The fixed ID 11 makes repeated alerts replace one another, and it stays separate from
        // the low-memory alert's ID 10.
        mNotificationManager.notify(11, notification);
    }

}
