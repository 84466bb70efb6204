/*
 * A WorkManager task that, when the WhatsApp package is installed, estimates how much internal
 * storage the WhatsApp media folder uses and notifies when it is large. The flow is doWork, then
 * scanWhatsAppAsync, which requests the internal storage span. Its callback stores the span in
 * memoryInfo and then runs scanWhatsAppMemory. That method sums file sizes with measureFolder into
 * totalSize and compares them with the span end. memoryInfo must be set, either by the callback or
 * by setMemoryInfo, before any scan, because the scan divides by it.
 */
package com.valtalix.mz.appui.worker;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import app.backup2.DeviceInfo;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.util.AppInfo;

import files.DownloadOptions;
import album.FileItem;
import core.FutureResolver;
import files.ResultCallback;

import java.io.File;

import album.Span;
import album.SpanResult;

import model.StorageLocation;

import saf.LocalFileSource;

import timber.log.Timber;

public class WhatsAppMemoryWorker extends Worker
{

	/**
	 * Storage span of internal memory; its end value is the denominator for the WhatsApp share.
	 */
	private Span memoryInfo;
	/**
	 * Running byte total filled by measureFolder. It is never reset, so repeated scans on one
	 * instance keep adding to it.
	 */
	private long totalSize = 0;

	public WhatsAppMemoryWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams)
	{
		super(appContext, workerParams);
	}

	private void scanWhatsAppMemory()
	{
        FileItem rootItem = StorageManager2.getInstance()
                .findRootOfType(StorageLocation.INTERNAL);

        // If there is no internal root or no source adapter, nothing is measured and no
        // notification is shown.
        if (rootItem != null)
        {
            DownloadOptions adapter = StorageManager2.getInstance().getSourceAdapter(rootItem);
            if (adapter != null) {
                String whatsAppPath;
                // The internal root's adapter must be a LocalFileSource, or this cast throws.
                String root = ((LocalFileSource) adapter).getRootPath();
                // For root "/storage/emulated/0", a true result gives
                // "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp", and false gives
                // "/storage/emulated/0/WhatsApp".
                boolean havePermission = DeviceInfo.getInstance().hasWhatsAppFolder(root);
                if (havePermission) {
                    whatsAppPath = root + "/Android/media/com.whatsapp";
                } else whatsAppPath = root;
                whatsAppPath = whatsAppPath + "/WhatsApp";

                Timber.d("WhatsApp Path - %s", whatsAppPath);

                measureFolder(new File(whatsAppPath));
                // Share of the span end taken by the folder. For example, 30 GB of files against
                // an end of 100 GB gives 30, which rounds up past 25 and notifies; exactly 25 does
                // not.
                double usagePercentage = (double) totalSize * 100 / memoryInfo.getEnd();

                Timber.d("Memory usagePercentage - %s", usagePercentage);

                if (Math.ceil(usagePercentage) > 25)
                {
                    showWhatsAppMemoryNotification();
                }
            }
        }
	}

	private Result scanWhatsAppAsync()
	{
		return new FutureResolver<Worker.Result>()
		{

			@Override
			protected void resolve()
			{
				ResultCallback<SpanResult> callback = new ResultCallback<SpanResult>()
				{
					@Override
					public void onSuccess(@NonNull SpanResult spanResult)
					{
						memoryInfo = spanResult.getSpan();
						scanWhatsAppMemory();
						// The scan runs synchronously inside the callback, so success is set only
						// after the whole walk finishes.
						setResult(Result.success());
					}

					@Override
					public void onError(@NonNull TreeNode storageList)
					{
						setResult(Result.failure());
					}
				};

				Timber.d("WhatsApp memory intent received");

                StorageManager2.getInstance()
						.requestStorageSpace(callback, StorageLocation.INTERNAL);
			}
		}.toFuture();
	}

	/**
	 * Walks the tree depth-first, skipping hidden and unreadable entries. A missing directory, or
	 * a listFiles call that returns null, adds nothing. Only regular files add their length.
	 */
	public void measureFolder(@NonNull File parentDirectory)
	{
		if (parentDirectory.exists())
		{
			File[] files = parentDirectory.listFiles();
			if (files != null)
			{
				for (final File file : files)
				{
					if (!file.isHidden() && file.canRead())
					{
						if (file.isDirectory())
						{
							measureFolder(file);
						}
						else if (file.isFile())
						{
							totalSize = totalSize + file.length();
						}
					}
				}
			}
		}
	}

	private void showWhatsAppMemoryNotification()
	{
		Intent intent = new Intent(getApplicationContext(), DrawerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("whatsAppMemoryNotificationClick", true);
		int flagImmutability;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flagImmutability = PendingIntent.FLAG_MUTABLE + PendingIntent.FLAG_UPDATE_CURRENT;
		} else {
			flagImmutability = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// Request code 11 keeps this pending intent distinct from the low-memory one (code 0).
		// Because extras do not count toward equality, a shared code would let FLAG_UPDATE_CURRENT
		// overwrite one with the other.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 11, intent, flagImmutability);
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			mBuilder = new NotificationCompat.Builder(getApplicationContext(), "com.valtalix.mz.NOTIFICATION_WHATSAPP_MEMORY");
			NotificationChannel channel = new NotificationChannel(
					"com.valtalix.mz.NOTIFICATION_WHATSAPP_MEMORY",
					"WhatsApp Memory Notifications",
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				mBuilder.setContentIntent(pendingIntent)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setSmallIcon(R.drawable.ic_squirrel)
						.setColor(getApplicationContext().getColor(R.color.colorAccent))
						.setContentTitle(getApplicationContext().getString(R.string.whatsapp_memory_notification_title))
						.setContentText(getApplicationContext().getString(R.string.low_memory_notification_msg))
						.setOngoing(true)
						.setAutoCancel(false);
			}
		} else
		{
			mBuilder = new NotificationCompat.Builder(getApplicationContext());
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
					R.layout.whatsapp_memory_notification_layout);
			mBuilder.setContentIntent(pendingIntent)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setAutoCancel(true)
					.setCustomContentView(contentView);
			mBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
		}
		// Id 11 differs from the low-memory notification's id 10, so both can be shown at the same
		// time.
		notificationManager.notify(11, mBuilder.build());
	}

	@NonNull
	@SuppressLint("LogNotTimber")
	@Override
	public Worker.Result doWork()
	{
		// When WhatsApp is not installed, the run counts as successful. If the scan setup throws,
		// control falls through to the failure return at the end.
		if(AppInfo.getInstance().isAppInstalled(getApplicationContext().getPackageManager(), "com.whatsapp"))
		{
			try
			{
				return scanWhatsAppAsync();
			} catch (Exception ex)
			{
				Timber.e(ex);
			}
		} else
		{
			Timber.d("WhatsApp not installed");
			return Result.success();
		}

		return Worker.Result.failure();
	}

	/**
	 * Static helpers that let other code set the span and trigger a scan directly, without going
	 * through doWork.
	 */
	static void setMemoryInfo(WhatsAppMemoryWorker whatsAppMemoryWorker, Span memoryInfo) {
		whatsAppMemoryWorker.memoryInfo = memoryInfo;
	}

	static void triggerWhatsAppScan(WhatsAppMemoryWorker whatsAppMemoryWorker) {
		whatsAppMemoryWorker.scanWhatsAppMemory();
	}

}
