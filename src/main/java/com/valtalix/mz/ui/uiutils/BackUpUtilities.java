/*
 * Maps storage locations to their icon and label resources, and builds the one status notification
 * used for backup and restore runs. Each show method first calls a prepare method and then posts
 * the result. The prepare method turns a BackupRestoreResult into a message resource, where null
 * means the run is still going, and builds an Intent for the matching process activity. It passes
 * both to a shared builder, which fills a custom RemoteViews layout and stores the notification
 * and the NotificationManager in static fields. The show methods need that order, because they
 * post the static notification only after prepare has set it.
 */
package com.valtalix.mz.ui.uiutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupRestoreResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class BackUpUtilities {
	/**
	 * Set back to 0 each time a notification is built in any state other than in-progress; nothing
	 * in this class ever increments it.
	 */
	public static int mProgress = 0;
	/**
	 * Holds the last notification built for either backup or restore, so each prepare call
	 * replaces what the previous one built.
	 */
	public static Notification mNotification;
	/**
	 * Null until the first prepare call; it is assigned again on every build.
	 */
	public static NotificationManager mNotifyMgr;

	/**
	 * Returns -1 for any enum value not listed, so callers must check it before using it as a
	 * resource id; a null source throws NullPointerException from the switch.
	 */
	public static int getLocationImageResId(MemorySource memorySource) {
		int imageFor = -1;
		switch (memorySource) {
		case SDCARD:
			imageFor = R.drawable.storage_location_sdcard;
			break;
		case FENNEDEX:
			imageFor = R.drawable.storage_location_dual_drive;
			break;
		case BOX:
			imageFor = R.drawable.storage_location_box;
			break;
		case DROPBOX:
			imageFor = R.drawable.storage_location_dropbox;
			break;
		case GOOGLEDRIVE:
			imageFor = R.drawable.storage_location_google_drive;
			break;
		case ONEDRIVE:
			imageFor = R.drawable.storage_location_one_drive;
			break;
		}
		return imageFor;
	}

	/**
	 * Same case list as getLocationImageResId but maps to the label string, with -1 again marking
	 * an unlisted source.
	 */
	public static int getLocationNameStringResId(MemorySource memorySource) {
		int imageFor = -1;
		switch (memorySource) {
		case SDCARD:
			imageFor = R.string.str_sd_card;
			break;
		case FENNEDEX:
			imageFor = R.string.str_dual_drive;
			break;
		case BOX:
			imageFor = R.string.str_box;
			break;
		case DROPBOX:
			imageFor = R.string.str_dropbox;
			break;
		case GOOGLEDRIVE:
			imageFor = R.string.str_google_drive;
			break;
		case ONEDRIVE:
			imageFor = R.string.str_one_drive;
			break;
		}
		return imageFor;
	}

	/**
	 * A new list is built on each call, in the order BOX, GOOGLEDRIVE, DROPBOX, so callers may
	 * change it freely; SDCARD, FENNEDEX and ONEDRIVE are not included.
	 */
	public static ArrayList<MemorySource> getListOfCloudSourcesPossibleForBackup() {
		ArrayList<MemorySource> listMemorySource = new ArrayList<>();
		listMemorySource.add(MemorySource.BOX);
		listMemorySource.add(MemorySource.GOOGLEDRIVE);
		listMemorySource.add(MemorySource.DROPBOX);
		return listMemorySource;
	}



	/**
	 * Uses the Calendar day constant (SUNDAY is 1), the same numbering that
	 * DateFormatter.getStringResourceIdForCalendarDay accepts.
	 */
	public static int getDefaultAutoBackupDay() {
		return Calendar.SUNDAY;
	}

	/**
	 * Posts under id 3, and the restore notification uses the same id, so whichever is posted last
	 * replaces the other.
	 */
	public static void showBackupNotification(Context context,
			BackupType backupType, BackupRestoreResult backupRestoreResult,
			boolean bIsBackupAvailable, MemorySource memorySource,
			boolean forUse) {
		prepareBackupNotification(context, backupType, backupRestoreResult,
				bIsBackupAvailable, memorySource, forUse);
		mNotifyMgr.notify(3, mNotification);
	}

	/**
	 * Restore version of showBackupNotification; it relies on the prepare call to set mNotifyMgr
	 * before notify runs.
	 */
	public static void showRestoreNotification(Context context,
			BackupRestoreResult backupRestoreResult, boolean forUse) {
		prepareRestoreNotification(context, backupRestoreResult, forUse);
		mNotifyMgr.notify(3, mNotification);
	}

	/**
	 * Builds but does not post. The message is chosen in this order: a missing destination first,
	 * then a null result (in progress), then the mapped result. forUse is passed on as
	 * isForeGround.
	 */
	public static Notification prepareBackupNotification(Context context,
			BackupType backupType, BackupRestoreResult backupRestoreResult,
			boolean bIsBackupAvailable, MemorySource memorySource,
			boolean forUse) {
		String strResponse = "";
		int strResult = -1;

		// Tapping the notification reopens BackupProcessActivity with the state in extras;
		// REORDER_TO_FRONT brings a running instance forward instead of starting another one.
		Intent resultIntent = new Intent(context, BackupProcessActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		resultIntent.putExtra("isBackup", true);
		resultIntent.putExtra("backupType", backupType);
		// True once any result exists; a null result means the backup is still running.
		resultIntent.putExtra("backupRestoreComplete",
				backupRestoreResult == null ? false : true);
		resultIntent.putExtra("backupResult", backupRestoreResult);
		resultIntent.putExtra("memorySourceString", memorySource);

		// Example: with an available destination and a null result, ongoing is true, autoCancel is
		// false and the in-progress text is used; any non-null result sets autoCancel to true.
		boolean ongoing = false;
		boolean autoCancel = false;
		if (!bIsBackupAvailable) {
			strResult = R.string.backup_destination_not_found;
			autoCancel = true;
		} else if (backupRestoreResult == null) {
			ongoing = true;
			strResult = R.string.backup_in_progress;
		} else {
			autoCancel = true;
			switch (backupRestoreResult) {
			case COMPLETE:
				strResult = R.string.backup_finished;
				break;
			case COMPLETE_ERRORS:
				strResult = R.string.backup_finished_errors;
				break;
			case FAILED:
				strResult = R.string.backup_failed;
				break;
			case CANCELED:
				strResult = R.string.backup_canceled;
				break;
			case EMPTY:
				strResult = R.string.backup_empty;
				break;
			case DEVICE_NOT_CONNECTED:
				strResult = R.string.error_device_not_detected;
				break;
			case PAUSE:
				strResult = R.string.backup_paused;
				break;
			case NETWORK_ERROR:
				strResult = R.string.error_network;
				break;
			case UNKNOWN_ERROR:
				strResult = R.string.error_social_media;
				break;
			case SPACE_ERROR:
				strResult = R.string.no_space;
				break;
			case FILE_SIZE_LIMIT_EXCEEDED:
				strResult = R.string.error_file_size_limit_exceeded;
				break;
			}
		}
		// A result value not named in the switch leaves strResult at -1, so no string is looked up
		// and the message stays empty.
		if(strResult != -1){
			strResponse = context.getResources().getString(strResult);
		}
		return prepareBackupRestoreNotification(context, strResponse, ongoing,
				autoCancel, resultIntent,forUse);
	}

	/**
	 * Shared by both prepare methods. The message becomes the layout title. The progress area is
	 * then chosen by matching the message text against known resource strings: in-progress shows a
	 * bar at 0%, stopped or error states hide the bar, and any other message shows it full at
	 * 100%.
	 */
	private static Notification prepareBackupRestoreNotification(
			Context context, String strResponse, boolean ongoing,
			boolean autoCancel, Intent resultIntent, boolean isForeGround) {
		RemoteViews mRemoteView;
		mRemoteView = new RemoteViews(context.getPackageName(),
				R.layout.backup_restore_notification_layout);
		mRemoteView.setTextViewText(R.id.backup_restore_title, strResponse);

		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification for the same activity
		// reuses the existing PendingIntent and replaces its extras, so a tap carries the latest
		// state.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(
				context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder;
		// Channels exist only from Android O on. Creating the same channel id on every build does
		// not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder = new NotificationCompat.Builder(context,
					"com.valtalix.mz.NOTIFICATION_CHANNEL_Backup_Restore");
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel(
					"com.valtalix.mz.NOTIFICATION_CHANNEL_Backup_Restore",
					"Backup Restore Notifications",
					NotificationManager.IMPORTANCE_DEFAULT);
			// Sound, lights and vibration are turned off on the channel, so posts on it are
			// silent; once the channel exists, the system keeps these settings from its first
			// creation.
			channel.setSound(null, null);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		} else {
			mBuilder = new NotificationCompat.Builder(context);
		}
		mBuilder.setContentIntent(notificationPendingIntent)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setContent(mRemoteView);
		// The ongoing and auto-cancel flags are applied only when not building for foreground use.
		// For example, a running restore with forUse false becomes ongoing and cannot be swiped
		// away.
		if(!isForeGround){
			mBuilder.setOngoing(ongoing);
			mBuilder.setAutoCancel(autoCancel);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
		} else {
			mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		}
		// Kept in a static field so the show methods can post as soon as this method returns.
		mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setShowWhen(true);
		mBuilder.setWhen(System.currentTimeMillis());
		mNotification = mBuilder.build();

		// Branches are chosen by comparing localized text case-insensitively, so two states whose
		// strings read the same land in the same branch.
		if (strResponse.equalsIgnoreCase(context.getResources().getString(
				R.string.backup_in_progress))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.restore_in_progress))) {
			mNotification.contentView.setViewVisibility(
					R.id.pb_backup_restore_overall, View.VISIBLE);
			mNotification.contentView.setViewVisibility(
					R.id.backup_restore_percentage, View.VISIBLE);
			mNotification.contentView.setProgressBar(
					R.id.pb_backup_restore_overall, 100, 0, false);
			mNotification.contentView.setTextViewText(
					R.id.backup_restore_percentage, context.getResources()
							.getString(R.string.file_transfer_progress_val, 0));
		} else if (strResponse.equalsIgnoreCase(context.getResources()
				.getString(R.string.backup_canceled))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.backup_failed))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.restore_canceled))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.restore_failed))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.no_space))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.error_network))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.error_social_media))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.backup_destination_not_found))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.backup_paused))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.error_device_not_detected))
				|| strResponse.equalsIgnoreCase(context.getResources()
						.getString(R.string.error_file_size_limit_exceeded))) {
			// Stopped, failed and error states reset the bar and the percentage to 0 and then hide
			// both.
			mNotification.contentView.setProgressBar(
					R.id.pb_backup_restore_overall, 100, 0, false);
			mNotification.contentView.setTextViewText(
					R.id.backup_restore_percentage, context.getResources()
							.getString(R.string.file_transfer_progress_val, 0));
			mNotification.contentView.setViewVisibility(
					R.id.pb_backup_restore_overall, View.INVISIBLE);
			mNotification.contentView.setViewVisibility(
					R.id.backup_restore_percentage, View.INVISIBLE);
			mProgress = 0;
		} else {
			// Every other message, such as the finished or finished-with-errors text, shows the
			// bar full at 100%.
			mNotification.contentView.setViewVisibility(
					R.id.pb_backup_restore_overall, View.VISIBLE);
			mNotification.contentView.setViewVisibility(
					R.id.backup_restore_percentage, View.VISIBLE);
			mNotification.contentView.setProgressBar(
					R.id.pb_backup_restore_overall, 100, 100, false);
			mNotification.contentView.setTextViewText(
					R.id.backup_restore_percentage, context.getResources()
							.getString(R.string.file_transfer_progress_val, 100));
			mProgress = 0;
		}
		// Stamps the layout with the build time, formatted in the device's 12- or 24-hour setting.
		mNotification.contentView.setTextViewText(R.id.backup_restore_time,
				DateFormat.getTimeFormat(context).format(
						Calendar.getInstance().getTime()));
		return mNotification;
	}

	/**
	 * A null result marks a running restore, so ongoing is true and autoCancel is false; any
	 * result sets the opposite.
	 */
	public static Notification prepareRestoreNotification(Context context,
			BackupRestoreResult backupRestoreResult, boolean forUse) {
		String strResponse = "";
		int strResult = -1;
		Intent resultIntent = new Intent(context, RestoreProcessActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		resultIntent.putExtra("showRestore", true);
		resultIntent.putExtra("backupRestoreComplete",
				backupRestoreResult == null ? false : true);
		resultIntent.putExtra("backupResult", backupRestoreResult);

		boolean ongoing = backupRestoreResult == null ? true : false;
		boolean autoCancel = ongoing ? false : true;
		// Starting from restore_failed means a result the switch does not name, such as EMPTY or
		// PAUSE, shows the failed text rather than an empty message.
		strResult = R.string.restore_failed;

		if (backupRestoreResult == null) {
			strResult = R.string.restore_in_progress;
		} else {
			switch (backupRestoreResult) {
			case COMPLETE:
				strResult = R.string.restore_finished;
				break;
			case COMPLETE_ERRORS:
				strResult = R.string.restore_finished_errors;
				break;
			case FAILED:
				strResult = R.string.restore_failed;
				break;
			case CANCELED:
				strResult = R.string.restore_canceled;
				break;
			case NETWORK_ERROR:
				strResult = R.string.error_network;
				break;
			case UNKNOWN_ERROR:
				strResult = R.string.error_social_media;
				break;
			case SPACE_ERROR:
				strResult = R.string.no_space;
				break;
			}
		}
		strResponse = context.getResources().getString(strResult);
		return prepareBackupRestoreNotification(context, strResponse, ongoing,
				autoCancel, resultIntent, forUse);
	}
}
