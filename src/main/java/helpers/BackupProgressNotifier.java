/*
 * Sends the outcome of a media backup to whichever screen is showing, and pushes the overall
 * percentage into the shared backup notification. notifyStatus picks a handler by the activity's
 * concrete type and skips a screen that is no longer live. setProgress edits the notification's
 * custom view, which is held in BackupRestoreNotifier's static fields, and then reposts it.
 */
package helpers;

import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;

import java.util.Calendar;

import album.MediaCategories;
import app.util.BackupRestoreNotifier;
import model.TransferStatus;

/**
 * Reports a media backup run of BackupService: its end result to the screen that follows it (the
 * progress screen, the hub or the drawer's bar) and its overall progress to the ongoing
 * notification.
 */
public class BackupProgressNotifier {

    /**
     * Only these three activity types are served, and any other activity or null gets nothing. The
     * drawer receives the status and the two counts, with null in place of the other two
     * arguments.
     */
    public static void notifyStatus(TransferStatus status, int errorCount, AppCompatActivity activity, MediaCategories categories, int totalFiles, int processedCount) {
        if (activity instanceof BackupProcessActivity) {
            // Each branch checks its own live flag (isDestroyed, isPaused, stopped), so a result
            // is not pushed into a screen that has gone away.
            if (!((BackupProcessActivity) activity).isDestroyed) {
                ((BackupProcessActivity) activity).showLocalResult(status, categories, errorCount, totalFiles, processedCount);
            }
        } else if (activity instanceof BackupTypeActivity) {
            if (!((BackupTypeActivity) activity).isPaused) {
                ((BackupTypeActivity) activity).onMediaStatusChanged(status, categories, errorCount, totalFiles, processedCount);
            }
        } else if (activity instanceof DrawerActivity) {
            if (!((DrawerActivity) activity).stopped) {
                ((DrawerActivity) activity).onBackupStatusChanged(status, null, null, totalFiles, processedCount);
            }
        }
    }

    /** Redraws the notification only when the whole-number percentage changes. */
    public static void setProgress(int progressPercent) {
        // Nothing happens until both the notification and its manager exist. Because the value is
        // compared with the stored overallProgress, a run of calls all at 42 redraws only once.
        if (BackupRestoreNotifier.notification != null && BackupRestoreNotifier.notificationManager != null && progressPercent != BackupRestoreNotifier.overallProgress) {
            BackupRestoreNotifier.overallProgress = progressPercent;
            BackupRestoreNotifier.notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, progressPercent, false);
            BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
            BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_percentage, BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
            BackupRestoreNotifier.notificationManager.notify(3, BackupRestoreNotifier.notification);
        }
    }
}
