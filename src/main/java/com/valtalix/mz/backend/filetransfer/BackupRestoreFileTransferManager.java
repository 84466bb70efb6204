/*
 * Tracks backup and restore progress as per-category counts, with one pair of maps keyed by file
 * type and another by social media source, all held in a lazily created shared instance. Callers
 * first set each category's total with setTransferCount, which also zeroes its done count, then
 * report each finished file. Every report recomputes per-category and overall percentages, posts
 * them on the event bus and, when a notification is showing and the overall percent changed,
 * redraws it. Both paths write the same public counters and the same notification progress, so
 * whichever reported last sets them.
 */
package com.valtalix.mz.backend.filetransfer;

import android.text.format.DateFormat;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.BackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.events.SocialMediaBackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BackupRestoreFileTransferManager
{
    private static BackupRestoreFileTransferManager sInstance;
    private HashMap<FileType, Integer> mTotalTransfers = new HashMap<>();
    private HashMap<FileType, Integer> mExecutedTransfers = new HashMap<>();

    private HashMap<SocialMediaMemorySource, Integer> mSocialMediaTotalTransfers = new LinkedHashMap<>();
    private HashMap<SocialMediaMemorySource, Integer> mSocialMediaExecutedTransfers = new LinkedHashMap<>();

    /**
     * Rewritten on each progress pass: files reported done so far, and the total minus that, the
     * files not yet reported.
     */
    public int mTranferedCount ;
    public int mFailureCount ;

    private BackupRestoreFileTransferManager()
    {
        // Replaces the field initializers with insertion-ordered maps, so the progress loop visits
        // file types in the order their totals were set.
        mTotalTransfers = new LinkedHashMap<>();
        mExecutedTransfers = new LinkedHashMap<>();
    }

    public static BackupRestoreFileTransferManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new BackupRestoreFileTransferManager();
        }
        return sInstance;
    }

    public void setTransferCount(FileType fileType, int fileCount)
    {
        Timber.d("setTransferCount: %s %d", fileType, fileCount);
        // Setting a total again for a type restarts its done count at zero.
        mTotalTransfers.put(fileType, fileCount);
        mExecutedTransfers.put(fileType, 0);
    }

    public void setTransferCount(SocialMediaMemorySource fileType, int fileCount)
    {
        Timber.d("setTransferCount: %s %d", fileType, fileCount);
        mSocialMediaTotalTransfers.put(fileType, fileCount);
        mSocialMediaExecutedTransfers.put(fileType, 0);
    }

    /**
     * Counts one finished file of a type and republishes progress; setTransferCount must have run
     * for the type first, since its total is unboxed below.
     */
    public void completedFileTransfer(FileType fileType)
    {
        Timber.d("completedFileTransfer: %s", fileType);
        int currentCount = 0;
        if (mExecutedTransfers.containsKey(fileType))
        {
            currentCount = mExecutedTransfers.get(fileType);
        }
        // Keeps the done count at or below the total, so extra reports leave the type at 100
        // percent but still republish.
        if (currentCount < mTotalTransfers.get(fileType))
        {
            mExecutedTransfers.put(fileType, ++currentCount);
        }
        publishProgress();
    }

    public void completedSocialMediaFileTransfer(SocialMediaMemorySource fileType)
    {
        Timber.d("completedFileTransfer: %s", fileType);
        int currentCount = 0;
        if (mSocialMediaExecutedTransfers.containsKey(fileType))
        {
            currentCount = mSocialMediaExecutedTransfers.get(fileType);
        }
        // Increments with no comparison to the total; a source with no total set still gets a
        // count, but publishing only visits sources that have totals.
        mSocialMediaExecutedTransfers.put(fileType, ++currentCount);
        publishSocialMediaProgress();
    }

    /**
     * Empties only the file-type maps; social counts and the public counters keep their values.
     */
    public void clear()
    {
        mTotalTransfers.clear();
        mExecutedTransfers.clear();
    }

    public void clearSocialMedia()
    {
        mSocialMediaTotalTransfers.clear();
        mSocialMediaExecutedTransfers.clear();
    }

    private void publishProgress()
    {
        int totalCount = 0;
        int executedCount = 0;
        HashMap<FileType, Integer> progress = new HashMap<>();

        for (Map.Entry<FileType, Integer> entry : mTotalTransfers.entrySet())
        {
            FileType fileType = entry.getKey();
            int fileTypeTotalCount = entry.getValue();
            int fileTypeExecutedCount = mExecutedTransfers.get(fileType);
            totalCount += fileTypeTotalCount;
            executedCount += fileTypeExecutedCount;
            // Double division keeps the fraction before scaling to a percent; a type whose total
            // is 0 gives NaN, which the int cast turns into 0.
            progress.put(fileType, (int) ((fileTypeExecutedCount * 1.0 / fileTypeTotalCount) * 100));
        }
        // Overall is done over total across all types, not an average of type percentages: photos
        // 1 of 4 (25) and videos 3 of 6 (50) give 4 of 10, so 40. With no totals at all, 0.0/0 is
        // NaN and the cast yields 0.
        int overallProgress = (int) ((executedCount * 1.0 / totalCount) * 100);

        mTranferedCount = executedCount;
        mFailureCount = totalCount - executedCount;


        EventBus.getDefault().post(new BackupRestoreFileTransferManagerUpdatedEvent(overallProgress, progress));
        // Redraws only while the shared notification exists and the whole-number percent moved, so
        // repeated values skip the update; notifying with id 3 replaces the same notification each
        // time.
        if (BackUpUtilities.mNotification != null && BackUpUtilities.mNotifyMgr != null && overallProgress != BackUpUtilities.mProgress)
        {
            BackUpUtilities.mProgress = overallProgress;
            BackUpUtilities.mNotification.contentView.setProgressBar(R.id.pb_backup_restore_overall,
                    100, overallProgress, false);
            BackUpUtilities.mNotification.contentView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(BaseApp.getContext()).format(Calendar.getInstance().getTime()));
            BackUpUtilities.mNotification.contentView.setTextViewText(R.id.backup_restore_percentage, BaseApp.getContext().getResources().getString(R.string.file_transfer_progress_val, overallProgress));
            BackUpUtilities.mNotifyMgr.notify(3, BackUpUtilities.mNotification);
        }
    }

    /**
     * Same computation as publishProgress over the social source maps, posting the social event
     * type and driving the same notification.
     */
    private void publishSocialMediaProgress()
    {
        int totalCount = 0;
        int executedCount = 0;
        HashMap<SocialMediaMemorySource, Integer> progress = new HashMap<>();

        for (Map.Entry<SocialMediaMemorySource, Integer> entry : mSocialMediaTotalTransfers.entrySet())
        {
            SocialMediaMemorySource fileType = entry.getKey();
            int fileTypeTotalCount = entry.getValue();
            int fileTypeExecutedCount = mSocialMediaExecutedTransfers.get(fileType);
            totalCount += fileTypeTotalCount;
            executedCount += fileTypeExecutedCount;
            progress.put(fileType, (int) ((fileTypeExecutedCount * 1.0 / fileTypeTotalCount) * 100));
        }
        int overallProgress = (int) ((executedCount * 1.0 / totalCount) * 100);

        mTranferedCount = executedCount;
        mFailureCount = totalCount - executedCount;


        EventBus.getDefault().post(new SocialMediaBackupRestoreFileTransferManagerUpdatedEvent(overallProgress, progress));
        if (BackUpUtilities.mNotification != null && BackUpUtilities.mNotifyMgr != null && overallProgress != BackUpUtilities.mProgress)
        {
            BackUpUtilities.mProgress = overallProgress;
            BackUpUtilities.mNotification.contentView.setProgressBar(R.id.pb_backup_restore_overall,
                    100, overallProgress, false);
            BackUpUtilities.mNotification.contentView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(BaseApp.getContext()).format(Calendar.getInstance().getTime()));
            BackUpUtilities.mNotification.contentView.setTextViewText(R.id.backup_restore_percentage, BaseApp.getContext().getResources().getString(R.string.file_transfer_progress_val, overallProgress));
            BackUpUtilities.mNotifyMgr.notify(3, BackUpUtilities.mNotification);
        }
    }
}
