/*
 * A started Service that makes the same automatic-backup decision as AutoBackupService, running on
 * the main thread in onStartCommand. On Android O and later, it creates a quiet channel, promotes
 * itself to the foreground with a blank placeholder notification (id 12), and checks the
 * destination. It then either starts BackupService or shows a device-not-connected notice, and
 * stops itself. Below O, onStartCommand does nothing but return START_NOT_STICKY.
 */
package com.valtalix.mz.backend.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.permission.StorageManager2;

import app.backup.BackupSessionService;

import app.util.BackupRestoreNotifier;

import timber.log.Timber;

import model.BackupMode;
import model.StorageLocation;
import model.TransferStatus;

import app.backup2.AppPreferences;

public class AutoBackupServiceOreo extends Service
{

	private final String tag = AutoBackupServiceOreo.class.getCanonicalName();

	public AutoBackupServiceOreo()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy()
	{
		// Passing true also removes the placeholder foreground notification.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{

			NotificationChannel channel = new NotificationChannel(
                                                                         "com.valtalix.mz.NOTIFICATION_AUTO_BACKUP_TRANSFER",
                                                                         "Auto Backup Notifications",
                                                                         NotificationManager.IMPORTANCE_DEFAULT);
			// Sound, lights and vibration are turned off so the short-lived placeholder stays
			// silent.
			channel.setSound(null, null);
			channel.enableLights(false);
			channel.enableVibration(false);
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			Notification notification =
					new NotificationCompat.Builder(
							this, "com.valtalix.mz.NOTIFICATION_AUTO_BACKUP_TRANSFER")
							.setContentTitle("")
							.setContentText("")
							.setSmallIcon(android.R.drawable.stat_notify_sync)
							.build();

			// A service started with startForegroundService must call startForeground promptly or
			// the system stops the app, so this is done before any backup logic.
			startForeground(12, notification);


			Timber.d(tag + " auto backup intent received");


			if (AppPreferences.getInstance().isAutomaticBackup())
			{
				Timber.d(tag + " auto backup is on");
				StorageLocation backupDestination = AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC);
				boolean autoBackupDestination = StorageManager2.getInstance()
						.isMounted(StorageManager2.getInstance().findRootOfType(backupDestination));
				// An unmounted destination only leads to a notification, and only when no transfer
				// is running. The else branch is the sole path that starts a backup.
				if (!autoBackupDestination)
				{
					Timber.d(tag + " auto backupdestination not found");
					if (!(BackupService.isBackupRunning()) && !(RestoreService.isRestoreRunning()) && !(BackupSessionService.isBackupRunning()))
						BackupRestoreNotifier.showBackupNotification(this, BackupMode.AUTOMATIC, TransferStatus.DEVICE_NOT_CONNECTED, false, backupDestination, false);
				} else
				{
					BackupService.start(this, BackupMode.AUTOMATIC, backupDestination);
					Timber.d(tag + " auto backup is background");
				}
			}

			// The service stops itself right after handing off to BackupService. START_NOT_STICKY
			// means it is not recreated if it is killed.
			stopSelf();
		}
		return START_NOT_STICKY;
	}

}
