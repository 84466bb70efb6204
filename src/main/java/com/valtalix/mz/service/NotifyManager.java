package com.valtalix.mz.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.valtalix.mz.R;

/**
 * The status-bar notification of the backup service: one notification, for backup or restore,
 * showing the current file or phase and how far the job is.
 */
public class NotifyManager {
    private static final int NOTIFY_ID = 1801;
    private static final String CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_MMM_Backup";

    private final Context mContext;

    public NotifyManager(Context context) {
        mContext = context;
    }

    /**
     * status is the percentage done (0 to 100), or the job's negative error code once it ended;
     * total and current are the counts the percentage was taken from.
     */
    public void showNotification(String desc, int status, long total, long current, boolean backupservicetype) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.menu_backup), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(R.mipmap.notification_ic_launcher)
                .setContentTitle(mContext.getString(backupservicetype ? R.string.menu_backup : R.string.menu_restore))
                .setContentText(desc);
        if (status >= 0 && status < 100) {
            builder.setProgress(100, status, false).setOngoing(true);
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    public static void removeNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
