/*
 * Builds and posts the single status notification shown while a backup or restore runs and after
 * it ends. The backup and restore builders turn a nullable TransferStatus into a localized status
 * text, ongoing and alert-once flags, and a tap intent that reopens the matching process activity
 * with the result as extras; both then hand off to buildNotification. That method picks a layout
 * by API level (collapsed and expanded custom views from S on, one content view before), fills in
 * title, progress and time, and leaves its results in the static fields notification,
 * notificationManager and expandedView. The show methods depend on those fields, so they always
 * build first and then post the stored notification. sendServiceAction separately starts the
 * notification service with an action string.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;
import com.valtalix.mz.backend.core.fennedex.FenneDexNougatNotificationService;

import java.util.Calendar;

import timber.log.Timber;

import model.BackupMode;
import model.StorageLocation;
import model.TransferStatus;

public class BackupRestoreNotifier {
    /**
     * Assigned on every buildNotification call; showBackupNotification and showRestoreNotification
     * post through it, so it stays null until some build has run.
     */
    public static NotificationManager notificationManager;
    /**
     * The most recently built notification; each build overwrites it, so a caller that needs an
     * earlier one must keep the returned reference.
     */
    public static Notification notification;
    /**
     * Expanded view of the last build. From S on it is the view given to the builder as big
     * content; on older levels it is still assigned, but the builder was never given it.
     */
    public static RemoteViews expandedView;
    /**
     * Set back to 0 whenever a build lands in a terminal branch (failure, pause or finished); the
     * in-progress branch leaves it unchanged.
     */
    public static int overallProgress;

    /**
     * Maps each storage location to its drawable; a location with no case here returns -1, which
     * is not a valid resource id, and a null argument throws NullPointerException from the enum
     * switch.
     */
    public static int getStorageIcon(StorageLocation storage) {
        switch (storage) {
            case SDCARD:
                return (R.drawable.storage_location_sdcard);
            case FENNEDEX:
                return (R.drawable.storage_location_dual_drive);
            case BOX:
                return (R.drawable.storage_location_box);

            case DROPBOX:
                return (R.drawable.storage_location_dropbox);

            case ONEDRIVE:
                return (R.drawable.storage_location_one_drive);
        }
        return (-1);
    }

    /**
     * Same mapping as getStorageIcon but to a display-name string resource, with the same -1
     * fallback and the same behaviour on null.
     */
    public static int getStorageName(StorageLocation storage) {
        switch (storage) {
            case SDCARD:
                return (R.string.str_sd_card);
            case FENNEDEX:
                return (R.string.dual_drive_storage_name);
            case BOX:
                return (R.string.str_box);
            case DROPBOX:
                return (R.string.str_dropbox);
            case ONEDRIVE:
                return (R.string.str_one_drive);
        }
        return (-1);
    }

    public static int getNotificationId() {
        return 1;
    }

    /**
     * Only reached from the API level O branch of sendServiceAction, which keeps this level-26
     * call off older devices; a service started this way must call startForeground soon after, as
     * the platform requires for this start mode.
     */
    private static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * Builds, but does not post, the backup notification. A null backupResult means the backup is
     * still running; isDestinationFound false takes precedence over any result; isInfoEditMode is
     * passed on as the flag that suppresses the ongoing and alert-once settings. The returned
     * notification is also stored in the static notification field.
     */
    public static Notification buildBackupNotification(Context context, BackupMode backupType, TransferStatus backupResult, boolean isDestinationFound, StorageLocation memorySourceString, boolean isInfoEditMode) {
        Intent intent = new Intent(context, BackupProcessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isBackup", true);
        intent.putExtra("backupType", backupType);
        // The activity can tell a finished run from a running one by this flag alone, without
        // unpacking backupResult.
        intent.putExtra("backupRestoreComplete", backupResult != null);
        intent.putExtra("backupResult", backupResult);
        intent.putExtra("memorySourceString", memorySourceString);

        // The defaults describe a finished, dismissable notification that alerts only once; only
        // the in-progress case below changes them.
        boolean isOnGoing = false;
        int stringId = -1;
        boolean isOngoingOnce = true;

        // Checked before the result, so a missing destination shows its own message even when a
        // result was supplied, and the notification stays dismissable.
        if (!isDestinationFound)
            stringId = R.string.backup_destination_not_found;
        else if (backupResult == null) {
            // In progress: ongoing so the user cannot swipe it away, and onlyAlertOnce false so
            // each rebuild may alert again.
            stringId = R.string.backup_in_progress;
            isOngoingOnce = false;
            isOnGoing = true;
        } else {
            // Any result value not listed here leaves stringId at -1, which gives an empty status
            // text below.
            switch (backupResult) {
                case COMPLETE:
                    stringId = R.string.backup_finished;
                    break;
                case COMPLETE_ERRORS:
                    stringId = R.string.backup_finished_errors;
                    break;
                case EMPTY:
                    stringId = R.string.backup_empty;
                    break;
                case CANCELED:
                    stringId = R.string.backup_canceled;
                    break;
                case FAILED:
                    stringId = R.string.backup_failed;
                    break;
                case NETWORK_ERROR:
                    stringId = R.string.error_network;
                    break;
                case UNKNOWN_ERROR:
                    stringId = R.string.error_social_media;
                    break;
                case DEVICE_NOT_CONNECTED:
                    stringId = R.string.error_device_not_detected;
                    break;
                case SPACE_ERROR:
                    stringId = R.string.no_space;
                    break;
                case PAUSE:
                    stringId = R.string.backup_paused;
                    break;
                case FILE_SIZE_LIMIT_EXCEEDED:
                    stringId = R.string.error_file_size_limit_exceeded;
                    break;
            }
        }
        // The empty default avoids calling getString(-1), which would throw
        // Resources.NotFoundException.
        String statusString = "";
        if (stringId != -1)
            statusString = context.getResources().getString(stringId);
        // buildNotification chooses its progress layout by comparing this text to the same string
        // resources, so the mapping above and those comparisons must use matching resources.
        return buildNotification(context, statusString, isOnGoing, isOngoingOnce, intent, isInfoEditMode);
    }

    /**
     * Creates the notification from a status text. Which progress state is drawn depends on a
     * case-insensitive comparison of status with known resource strings: in-progress texts show
     * 0%, failure, cancel, pause and error texts hide the bar, and any other text shows 100%.
     * mSkipToggles true leaves the ongoing and alert-once flags at builder defaults. Side effects:
     * sets the static notificationManager, notification and expandedView fields.
     */
    private static Notification buildNotification(Context context, String status, boolean isOnGoing, boolean isOnGoingOnce, Intent intent, boolean mSkipToggles) {
        RemoteViews smallScreenRemoteView;
        RemoteViews largeScreenRemoteView;
        RemoteViews expandedView;
        NotificationManager mNotifyMgr;
        // All three views are inflated on every call; S and later use the collapsed and expanded
        // ones, older levels only this first one.
        smallScreenRemoteView = new RemoteViews(context.getPackageName(), R.layout.backup_restore_notification_layout);
        largeScreenRemoteView = new RemoteViews(context.getPackageName(), R.layout.backup_restore_notification_collapsed);
        expandedView = new RemoteViews(context.getPackageName(), R.layout.backup_restore_notification_expand);
        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT makes a later call with a matching intent replace the extras of the
        // existing PendingIntent; from S on the platform also requires each PendingIntent to
        // declare mutability, hence FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 is shared; backup and restore intents target different activity classes
        // so they do not match each other, while repeated backup builds refresh one PendingIntent
        // with the newest extras.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder builder = null;
        // Building notifications based on the OS type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id must equal the one created just below, or the notification has no
            // channel to post to.
            builder = new NotificationCompat.Builder(context, "com.valtalix.mz.NOTIFICATION_CHANNEL_Backup_Restore");
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("com.valtalix.mz.NOTIFICATION_CHANNEL_Backup_Restore",
                    "Backup Restore Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Sound, lights and vibration are turned off on the channel, so frequent progress
            // rebuilds stay silent from O on.
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            // Creating a channel that already exists does not reset the settings the user changed
            // on it, so this can run on every build.
            mNotifyMgr.createNotificationChannel(mChannel);
        } else {
            // Before O there are no channels, so the builder takes no channel id.
            builder = new NotificationCompat.Builder(context);
        }
        // From S on the custom views sit inside the system decoration: the collapsed view as
        // normal content and the expanded view as big content, with an accent colour and small
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentIntent(pendingIntent).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(largeScreenRemoteView);
            builder.setCustomBigContentView(expandedView);
            builder.setSmallIcon(R.drawable.ic_squirrel);
            builder.setColor(BaseApp.getAppContext().getColor(R.color.colorAccent));
        } else {
            builder.setContentIntent(pendingIntent).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContent(smallScreenRemoteView);
            // Older levels show the single full custom layout with a mipmap small icon instead.
            builder.setSmallIcon(R.mipmap.notification_ic_launcher);
        }
        // In info edit mode the two flags below are never set, so the builder defaults apply: not
        // ongoing and alerting on every update.
        if (mSkipToggles) {
            // Do nothing
        } else {
            builder.setOngoing(isOnGoing);
            builder.setOnlyAlertOnce(isOnGoingOnce);
        }
        // Fetched here so that the show methods, which call a build first, can post with it.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        // build() must run before the code below: the pre-S branch edits notification.contentView,
        // which exists only on the built notification.
        notification = builder.build();
        // Qualified with the class name because the local variable expandedView hides the static
        // field of the same name.
        BackupRestoreNotifier.expandedView = expandedView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            largeScreenRemoteView.setTextViewText(R.id.backup_restore_title, status);
            expandedView.setTextViewText(R.id.backup_restore_title, status);
            // Both the backup and the restore in-progress strings are checked because both
            // builders end up in this method.
            if (status.equalsIgnoreCase(context.getResources().getString(R.string.backup_in_progress)) || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_in_progress))) {
                // 0 is the value of View.VISIBLE, so this shows the percentage and progress area
                // with the bar at 0%.
                largeScreenRemoteView.setViewVisibility(R.id.backup_restore_percentage, 0);
                largeScreenRemoteView.setViewVisibility(R.id.layProgress, 0);
                largeScreenRemoteView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
                expandedView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
                expandedView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
                expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
                expandedView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.backup_canceled))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_failed))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_canceled))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_failed))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.no_space))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_network))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_social_media))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_destination_not_found))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_paused))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_device_not_detected))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_file_size_limit_exceeded))) {
                // Failure, cancel, pause, missing-destination and error texts: the percentage is
                // set to 0 and then hidden along with the progress area. Example: a restore with
                // result PAUSE is mapped to restore_failed and lands here.
                largeScreenRemoteView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
                largeScreenRemoteView.setViewVisibility(R.id.layProgress, View.INVISIBLE);
                largeScreenRemoteView.setViewVisibility(R.id.backup_restore_percentage, View.INVISIBLE);
                expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
                expandedView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
                expandedView.setViewVisibility(R.id.pb_backup_restore_overall, View.INVISIBLE);
                expandedView.setViewVisibility(R.id.backup_restore_percentage, View.INVISIBLE);
                // Resetting the shared counter means the next run starts counting from 0.
                overallProgress = 0;
            } else {
                // Any other text counts as finished and gets a full bar. Example: COMPLETE_ERRORS
                // maps to backup_finished_errors, which is in neither list above, so it shows
                // 100%; EMPTY does the same.
                largeScreenRemoteView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
                largeScreenRemoteView.setViewVisibility(R.id.layProgress, View.VISIBLE);
                largeScreenRemoteView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 100));
                expandedView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
                expandedView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
                expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100, 100, false);
                expandedView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 100));
                overallProgress = 0;
            }
            // DateFormat.getTimeFormat follows the device's 12- or 24-hour preference; the time
            // stamped is the moment of this build, on both views.
            largeScreenRemoteView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime()));
            expandedView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime()));
        } else {
            // Pre-S branch: the title goes on the local view, while progress and time go on the
            // built notification's contentView.
            smallScreenRemoteView.setTextViewText(R.id.backup_restore_title, status);
            // Same three-way choice as the S branch, applied to the single layout.
            if (status.equalsIgnoreCase(context.getResources().getString(R.string.backup_in_progress)) || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_in_progress))) {
                notification.contentView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
                notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
                notification.contentView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
            } else if (status.equalsIgnoreCase(context.getResources().getString(R.string.backup_canceled))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_failed))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_canceled))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.restore_failed))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.no_space))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_network))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_social_media))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_destination_not_found))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.backup_paused))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_device_not_detected))
                    || status.equalsIgnoreCase(context.getResources().getString(R.string.error_file_size_limit_exceeded))) {
                // Terminal failure state: reset the bar to 0, then hide it and the percentage, and
                // reset overallProgress.
                notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
                notification.contentView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 0));
                notification.contentView.setViewVisibility(R.id.pb_backup_restore_overall, View.INVISIBLE);
                notification.contentView.setViewVisibility(R.id.backup_restore_percentage, View.INVISIBLE);
                overallProgress = 0;
            } else {
                // Finished state: bar at 100 of 100 and the percentage text at 100.
                notification.contentView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
                notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, 100, false);
                notification.contentView.setTextViewText(R.id.backup_restore_percentage, context.getResources().getString(R.string.file_transfer_progress_val, 100));
                overallProgress = 0;
            }
            // Time stamp in the user's time format, as on the S branch.
            notification.contentView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(context).format(Calendar.getInstance().getTime()));
        }
        // This is the same object now held in the static notification field.
        return notification;
    }

    /**
     * Builds, but does not post, the restore notification. A null restoreResult means the restore
     * is in progress; every non-null result gets a text through the switch, whose default maps
     * unlisted results to the failure message, so stringId is never -1 here.
     */
    public static Notification buildRestoreNotification(Context context, TransferStatus restoreResult, boolean isInfoEditMode) {
        Intent intent = new Intent(context, RestoreProcessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("showRestore", true);
        // Extras use the same backupRestoreComplete and backupResult keys as the backup intent;
        // showRestore marks the restore path where the backup intent sets isBackup.
        intent.putExtra("backupRestoreComplete", restoreResult != null);
        intent.putExtra("backupResult", restoreResult);
        // Running restores are ongoing and may alert on every rebuild; finished ones alert once
        // and can be dismissed.
        boolean isOnGoing = (restoreResult == null) ;
        boolean isOnGoingOnce = (!isOnGoing);

        int stringId = -1;
        if (restoreResult == null)
            stringId = R.string.restore_in_progress;
        else {
            switch (restoreResult) {
                case COMPLETE:
                    stringId = R.string.restore_finished;
                    break;
                case COMPLETE_ERRORS:
                    stringId = R.string.restore_finished_errors;
                    break;
                case CANCELED:
                    stringId = R.string.restore_canceled;
                    break;
                case FAILED:
                    stringId = R.string.restore_failed;
                    break;
                case NETWORK_ERROR:
                    stringId = R.string.error_network;
                    break;
                case UNKNOWN_ERROR:
                    stringId = R.string.error_social_media;
                    break;
                case SPACE_ERROR:
                    stringId = R.string.no_space;
                    break;
                // Example: PAUSE, EMPTY or DEVICE_NOT_CONNECTED land here and show the
                // restore-failed text, which buildNotification then draws with the progress bar
                // hidden.
                default:
                    stringId = R.string.restore_failed;
                    break;
            }
        }
        // No -1 guard is needed, since every path above assigns a real resource id.
        String statusString = context.getResources().getString(stringId);
        return buildNotification(context, statusString, isOnGoing, isOnGoingOnce, intent, isInfoEditMode);
    }

    /**
     * Builds first so the static notificationManager and notification fields are set, then posts.
     * Backup and restore both post under id 3, so posting one replaces the other, and each
     * progress rebuild replaces the previous one in place.
     */
    public static void showBackupNotification(Context context, BackupMode backupType, TransferStatus backupResult, boolean isDestinationFound, StorageLocation location, boolean isInfoEditMode) {
        buildBackupNotification(context, backupType, backupResult, isDestinationFound, location, isInfoEditMode);
        notificationManager.notify(3, notification);
    }

    /**
     * Same build-then-post order as showBackupNotification, under the same id 3.
     */
    public static void showRestoreNotification(Context context, TransferStatus restoreResult, boolean isInfoEditMode) {
        buildRestoreNotification(context, restoreResult, isInfoEditMode);
        notificationManager.notify(3, notification);
    }

    /**
     * Starts the notification service class with the given action string. Any exception thrown
     * while creating the intent or starting the service directly is logged through Timber and
     * swallowed, so callers never see an error.
     */
    public static void sendServiceAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, FenneDexNougatNotificationService.class);
            intent.setAction(action);
            // From O on the start is posted to the main looper, so it runs later on the main
            // thread and outside this try block; older levels start the service directly and
            // synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new Handler(Looper.getMainLooper()).post(() -> startForegroundService(context, intent));
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
