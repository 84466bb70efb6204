/*
 * Every call builds a new notification and posts it under one fixed id, so each update replaces
 * the previous one and removeNotification clears it.
 */
package com.valtalix.mz.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The backup service's progress notification: what runs, with a bar of the bytes done. */
public class NotifyManager {
    private static final int NOTIFY_ID = 0x4d4d4d;
    private static final String CHANNEL = "mmm_backup";

    private final Context mContext;

    public NotifyManager(Context context) {
        mContext = context;
    }

    public void showNotification(String desc, int status, long total, long current, boolean backupservicetype) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before posting; recreating it with the same id on each call does
        // not add a second channel.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Backup", NotificationManager.IMPORTANCE_LOW));
        int max = 100;
        // Percent done, e.g. current 50 of total 200 gives 25; a total of 0 or less shows an
        // indeterminate bar instead.
        int done = total > 0 ? (int) (current * max / total) : 0;
        Notification n = new Notification.Builder(mContext, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(desc)
                .setProgress(max, done, total <= 0)
                .setOngoing(backupservicetype)
                .build();
        nm.notify(NOTIFY_ID, n);
    }

    public static void removeNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
