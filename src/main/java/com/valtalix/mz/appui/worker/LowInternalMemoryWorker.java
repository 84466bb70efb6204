/*
 * A WorkManager task that checks how full internal storage is and posts a notification when the
 * usage is high. doWork wraps an asynchronous storage-space request in a FutureResolver, and the
 * value returned by toFuture becomes the worker's result. The request's callback computes usage as
 * span start over span end, and may call showLowMemoryNotification through the static helper. It
 * then sets success, or sets failure on error.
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

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import core.FutureResolver;
import files.ResultCallback;

import album.Span;
import album.SpanResult;

import app.browse.TreeNode;
import app.permission.StorageManager2;

import model.StorageLocation;

import timber.log.Timber;

public class LowInternalMemoryWorker extends Worker
{

	public LowInternalMemoryWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
	{
		super(context, workerParams);
	}

	private void showLowMemoryNotification()
	{
		Intent intent = new Intent(getApplicationContext(), DrawerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("lowMemoryNotificationClick", true);
		// FLAG_MUTABLE and FLAG_UPDATE_CURRENT are separate bits, so adding them is the same as
		// OR-ing them. Android 12 (S) and later require an explicit mutability flag on every
		// PendingIntent.
		int flagImmutability;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flagImmutability = PendingIntent.FLAG_MUTABLE + PendingIntent.FLAG_UPDATE_CURRENT;
		} else {
			flagImmutability = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// With FLAG_UPDATE_CURRENT, request code 0 reuses any matching pending intent and replaces
		// its extras. Equality of pending intents ignores extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, flagImmutability);
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// From Android O, the builder must name a channel. Creating a channel with an id that
			// already exists does not reset the user's settings, so calling this on each run is
			// harmless.
			mBuilder = new NotificationCompat.Builder(getApplicationContext(), "com.valtalix.mz.NOTIFICATION_LOW_MEMORY");

			NotificationChannel channel = new NotificationChannel(
		                                                            "com.valtalix.mz.NOTIFICATION_LOW_MEMORY",
		                                                            "Low Memory Notifications",
		                                                            NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(null, null);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);

			// Only S and later get standard title and text, an accent colour and an ongoing,
			// non-cancelling notification. On O through R, content comes from the custom layout
			// set below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				mBuilder.setContentIntent(pendingIntent)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setSmallIcon(R.drawable.ic_squirrel)
						.setColor(BaseApp.getAppContext().getColor(R.color.colorAccent))
						.setContentTitle(getApplicationContext().getString(R.string.low_memory_notification_title))
						.setContentText(getApplicationContext().getString(R.string.low_memory_notification_msg))
						.setOngoing(true)
						.setAutoCancel(false);
			}
		} else
		{
			mBuilder = new NotificationCompat.Builder(getApplicationContext());
		}

		// Below S, a custom RemoteViews layout is used instead, with a tap that dismisses the
		// notification.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(),
					R.layout.internal_memory_low_notification_layout);
			mBuilder.setContentIntent(pendingIntent)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setAutoCancel(true)
					.setCustomContentView(contentView);
			mBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
		}
		// The fixed id 10 makes a repeated alert replace the earlier one instead of stacking.
		notificationManager.notify(
				10, mBuilder.build());
	}

	@NonNull
	@SuppressLint("LogNotTimber")
	@Override
	public Worker.Result doWork()
	{
		Timber.d("LowInternalMemoryWorker  do work");
		return new FutureResolver<Worker.Result>()
		{

			@Override
			protected void resolve()
			{
				try
				{
					ResultCallback<SpanResult> callback = new ResultCallback<SpanResult>()
					{
						@Override
						public void onSuccess(@NonNull SpanResult spanResult)
						{
							Span memoryInfo = spanResult.getSpan();
							// For example, start 61 and end 100 give 61.0; 60.2 rounds up to 61
							// and also notifies, while exactly 60 does not. An end of 0 gives
							// Infinity (which notifies) or NaN (which does not).
							double usagePercentage =
									  (double) memoryInfo.getStart() / (double) memoryInfo.getEnd() * 100;
							Timber.d("Memory usagePercentage - %s", usagePercentage);
							if (Math.ceil(usagePercentage) > 60)
							{
								triggerLowMemoryNotification(LowInternalMemoryWorker.this);
							}
							// Success is reported whether or not a notification was shown.
							setResult(Result.success());
						}

						@Override
						public void onError(@NonNull TreeNode storageList)
						{
							setResult(Result.failure());
						}
					};

					Timber.d("LOW memory intent received");

                    StorageManager2.getInstance()
							.requestStorageSpace(callback, StorageLocation.INTERNAL);
				} catch (Exception e)
				{
					// This catch only handles exceptions thrown while issuing the request.
					// Failures reported later arrive through onError.
					Timber.e(e);
					setResult(Result.failure());
				}
			}
		}.toFuture();
	}

	/**
	 * Lets the anonymous callback reach the private notification method.
	 */
	static void triggerLowMemoryNotification(LowInternalMemoryWorker lowMemoryWorker) {
		lowMemoryWorker.showLowMemoryNotification();
	}
}
