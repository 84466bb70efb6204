/*
 * Runs one backup or restore job at a time on a background worker thread, picked by the "command"
 * extra of the intent that starts the service. onStartCommand passes the mode to
 * updateBakcupThread, whose UpdateThread first resets shared counters and reads settings in
 * getBackupConditions, then runs backupProcess or restoreProcess, and finally calls
 * sendFinishBroadcast to store the result and announce completion. Progress lives in static fields
 * written by the worker thread and by mHandler, which receives messages from code that is given
 * the handler, such as the backup manager. Clients read that progress through the ServiceStub
 * binder. stop() cancels the manager and raises bStopBackup, which the per-item loops poll.
 */
package com.valtalix.mz.service;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.AbstractBackupManager;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.backup.BackupResultInfo;
import com.valtalix.mz.cloud.CloudManagerFactory;
import com.valtalix.mz.cloud.ICloudManager;
import com.valtalix.mz.lock.PrivateManager;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.sms.SmsReader;
import com.valtalix.mz.sms.SmsRestore;
import com.valtalix.mz.util.ExportVCard;
import com.valtalix.mz.util.ImportVCard;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.List;

import org.dom4j.Document;

/**
 * Most run state is static, so values such as mTotalSize, mLastElapsedTime and the result infos
 * outlive a single service instance within the process until getBackupConditions resets them for
 * the next run.
 */
public class MMMBackupService extends Service
{
    private final String TAG = "MMMBackupService";
    private final boolean LOGVV = false;
    /**
     * Broadcast at the end of every worker run, whether the run succeeded, failed the start checks
     * or was cancelled.
     */
    public static final String ACTION_MMM_BACKUP_FINISHED = "sandisk.intent.action.ACTION_MMM_BACKUP_FINISHED";
    public static final String SERVICECMD = "com.valtalix.mmm.backupservicecommand";
    /**
     * Intent extra key read by onStartCommand; only the values CMDBACKUP and CMDRESTORE start
     * work, and a missing or other value starts nothing.
     */
    public static final String CMDNAME = "command";
    public static final String CMDBACKUP = "backup";
    public static final String CMDRESTORE = "restore";
    /**
     * getServiceMode returns -1, the same number as SERVICEMODE_CANCELING, when no worker thread
     * exists; callers cannot tell the two apart by value.
     */
    public static final int SERVICEMODE_BACKUP = 1;
    public static final int SERVICEMODE_RESTORE = 2;
    public static final int SERVICEMODE_NONE = 0;
    public static final int SERVICEMODE_CANCELING = -1;
    /**
     * For this message what, arg1 is the byte count of one restored file, arg2 its result code
     * (positive means success) and obj its full path.
     */
    public static final int MSG_UPDATE_RESTORE = 1801;
    /**
     * Set by stop() and reset to false at the start of each worker run; the backup loops poll it
     * between items, so it stays true after a cancelled run until the next run begins.
     */
    public static boolean bStopBackup = false;
    /**
     * True from the start of UpdateThread.run until just before the finish pause; onStartCommand
     * ignores new commands while it is set, and onUnbind stops the service only when it is clear.
     */
    private static boolean bIsRunning = false;
    /**
     * Destination code read from settings for each run; any value above 1 is handled as cloud
     * (Wi-Fi lock, cloud query, temp files, uploads), 1 triggers a local rescan after backup, and
     * 14 is exempt from the Wi-Fi requirement.
     */
    private static int mBackupDestType = 0;
    /**
     * Indexed by content kind: 0 audio, 1 image, 2 video, 3 text, 4 applications, 5 always false,
     * 6 contacts, 7 messages; filled from settings for backup and from the last backup's counts
     * for restore.
     */
    private static boolean[] mBackupContentType = new boolean[8];
    /**
     * Seconds between automatic backups, 0 for none; sendFinishBroadcast multiplies it by 1000 to
     * add it to a millisecond timestamp.
     */
    private static long mBackupInterval = 0;
    /**
     * Result info loaded from stored metadata for the destination; a backup run fills it, while a
     * restore run reads counts, entries and the metadata document from it.
     */
    private static BackupResultInfo mBackupInfo = null;
    /**
     * Created fresh by each restore run and filled by mHandler and the contact and message restore
     * steps.
     */
    private static BackupResultInfo mRestoreInfo = null;
    /**
     * Estimated bytes for the whole run, summed in getBackupConditions from the selected kinds; 0
     * means no percentage can be computed.
     */
    private static long mTotalSize = 0;
    /**
     * Bytes of completed items, raised only through addCurrentSize; divided by mTotalSize for
     * restore notification percentages.
     */
    private static long mCurrentSize = 0;
    /**
     * Bytes reported by transfer-progress messages 121 and 122, tracked apart from mCurrentSize.
     */
    private static long mTransferredSize = 0;
    /**
     * Elapsed time taken when the last transfer-progress message arrived; returned by
     * ServiceStub.getLastElapsedTime.
     */
    private static long mLastElapsedTime = 0;
    /**
     * Both hold System.currentTimeMillis values; mTimeFinished stays 0 while a run is active so
     * getElapsedTime keeps counting.
     */
    private static long mTimeStart = 0;
    private static long mTimeFinished = 0;
    /**
     * Account read from settings each run; when null, contacts are imported without an account
     * name or type.
     */
    private static Account mRestoreAccount = null;
    /**
     * Latest startId, so stopSelf in onUnbind stops the service only if no newer start request has
     * arrived.
     */
    private int mServiceStartId = -1;
    // Binder given to clients
    private final IBinder mBinder = new ServiceStub(this);
    /**
     * Recreated for every run by CloudManagerFactory from the destination and mode; used for each
     * file transfer, for cancel and to reach the cloud manager during restore.
     */
    private AbstractBackupManager backupMgr;
    // access BackupFilesMetadata class
    private BackupFilesMetadata mBackupFilesMetadata;
    /**
     * Non-null from thread creation until after the finish broadcast; updateBakcupThread starts a
     * new worker only while it is null.
     */
    private UpdateThread mUpdateThread;
    /**
     * Chooses between cloud and local behavior in every step: the query also takes category 1
     * rows, temporary files go to the cache directory and are uploaded then deleted.
     */
    private boolean mIsCloudType;
    /**
     * Created only by restore runs, passed to restoreFileFromCloud and disconnected at the end of
     * restoreProcess.
     */
    private MediaScanner mMediaScanner;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, the
     * main thread for Android services, so these counter updates run there rather than on the
     * worker thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int addSize;
            String fullPath = null;
            int resultCode = 1; // success
            switch (msg.what)
            {
                // transfer progress
                case 121:
                case 122:
                    addSize = msg.arg1;
                    mTransferredSize += addSize;
                    mLastElapsedTime = getElapsedTime();
                    break;
                // One message per restored file; the size is added to mCurrentSize before the
                // result is checked, so failed files also advance the progress as long as arg1 is
                // non-zero.
                case MSG_UPDATE_RESTORE:
                    addSize = msg.arg1;
                    resultCode = msg.arg2;
                    Log.i("siva", "MSG_UPDATE_RESTORE " + "addSize: " + addSize + " result: " + resultCode);
                    addCurrentSize(addSize, resultCode);
                    if (mRestoreInfo != null)
                    {

                        fullPath = (String) msg.obj;
                        // Overwritten by every message, so after the run it holds the last file's
                        // result until sendFinishBroadcast normalizes it.
                        mRestoreInfo.status = resultCode;

                        // Byte-based percentage, e.g. 30 of 120 bytes done gives 30 * 100 / 120 =
                        // 25.
                        int pos = 0;
                        if (mTotalSize > 0)
                            pos = (int) (mCurrentSize * 100 / mTotalSize);
                        // Only a positive result with a path updates the notification, the
                        // per-type counts and totalSize; otherwise the path, possibly null, is
                        // kept in msg.
                        if (resultCode > 0 && fullPath != null)
                        { // resultCode: 1 -success
                            File f = new File(fullPath);
                            String title = f.getName();
                            showNotify(title, pos, mTotalSize, mCurrentSize, false);
                            String mimeType = "";

                            // The mime and MMM file type are worked out from the path returned by
                            // PrivateManager.getOriginalFilePath, not from the restored path
                            // itself.
                            fullPath = PrivateManager.getOriginalFilePath(fullPath);
                            mimeType = Utils.chooseMimeTypeFromFilename(fullPath);
                            int fileType = Utils.acceptMMMFileType(fullPath, mimeType, false);
                            Log.e("siva", "mimeType = " + mimeType);
                            // Codes 0 to 3 match the backup indices audio, image, video, text; any
                            // other code adds no count but the size is still added below.
                            switch (fileType)
                            {
                                case 0:
                                    mRestoreInfo.audioCount++;
                                    break;
                                case 1:
                                    mRestoreInfo.imageCount++;
                                    break;
                                case 2:
                                    mRestoreInfo.videoCount++;
                                    break;
                                case 3:
                                    mRestoreInfo.textCount++;
                                    break;
                            }
                            Log.e("siva", "mRestoreInfo.audioCount = " + mRestoreInfo.audioCount);

                            mRestoreInfo.totalSize += addSize;
                        }
                        else
                        {
                            mRestoreInfo.msg = fullPath;
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Returns 0 before any run, a fixed span once finished, and a live span otherwise; e.g. start
     * 10,000 ms and now 12,500 ms gives 2,500.
     */
    public long getElapsedTime()
    {
        long elapsedTime = 0;
        if (mTimeStart > 0)
        {
            if (mTimeFinished > 0)
                elapsedTime = mTimeFinished - mTimeStart;
            else
            {
                long returnTime = System.currentTimeMillis();
                elapsedTime = returnTime - mTimeStart;
            }
        }
        return elapsedTime;
    }

    public long getCurrentSize()
    {
        return mCurrentSize;
    }

    public long getTransferredSize()
    {
        return mTransferredSize;
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    /**
     * Only addSize changes the sum; resultCode does not affect it, and a zero size is skipped.
     */
    private void addCurrentSize(long addSize, long resultCode)
    {
        if (addSize != 0)
        {
            mCurrentSize += addSize;
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // With no run active, the service stops once clients unbind; returning true makes Android
        // call onRebind for a later bind.
        if (!bIsRunning)
        {
            stopSelf(mServiceStartId);
        }
        return true;
    }

    @Override
    public void onRebind(Intent intent)
    {
    }

    /*
     * Stop the current backup
     */
    public void stop()
    {
        // The manager cancel affects the transfer in progress; the flag makes the loops end at
        // their next check, and the worker thread is not interrupted or waited for.
        if (backupMgr != null)
        {
            backupMgr.cancel();
        }
        bStopBackup = true;
    }

    public int getServiceMode()
    {
        return mUpdateThread != null ? mUpdateThread.mServiceMode : -1;
    }

    /*
     * return 1 while running, -1 while canceling, 0 otherwise
     */
    public int isRunning()
    {
        int nRet = 0;
        if (bIsRunning)
        {
            if (bStopBackup)
            {
                nRet = -1;
            }
            else
            {
                nRet = 1;
            }
        }
        return nRet;
    }

    @Override
    public void onDestroy()
    {
        // Requests cancellation so a running worker ends soon; onDestroy does not wait for it.
        stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Recorded before the command is checked, so onUnbind uses the newest id even for ignored
        // commands.
        mServiceStartId = startId;
        // START_STICKY lets Android recreate the service after it is killed, which can deliver a
        // null intent; that case starts nothing.
        if (intent != null)
        {
            String cmd = intent.getStringExtra(CMDNAME);
            if (CMDBACKUP.equals(cmd))
            {
                // Requests arriving while a run is active are ignored rather than queued.
                if (bIsRunning == false)
                {
                    updateBakcupThread(SERVICEMODE_BACKUP);
                }
            }
            else if (CMDRESTORE.equals(cmd))
            {
                if (bIsRunning == false)
                {
                    updateBakcupThread(SERVICEMODE_RESTORE);
                }
            }
        }
        return START_STICKY;
    }

    /*
     * Start back-up thread with lock
     * @param serviceMode SERVICEMODE_BACKUP or SERVICEMODE_RESTORE
     */
    private void updateBakcupThread(int serviceMode)
    {
        // bIsRunning is set only inside run, so two quick start requests can both pass that check;
        // the null test under this lock is what keeps a second worker from starting.
        synchronized (this)
        {
            if (mUpdateThread == null)
            {
                mUpdateThread = new UpdateThread(MMMBackupService.this, serviceMode);
                mUpdateThread.start();
            }
        }
    }

    /*
     * Send back up ended message (ACTION_MMM_BACKUP_FINISHED)
     */
    public void sendFinishBroadcast(int ret, int serviceMode)
    {
        // Called once at the end of every run: stamps the finish time, which freezes
        // getElapsedTime, normalizes the status, sets next date and storage type, then saves the
        // result for the mode and broadcasts ACTION_MMM_BACKUP_FINISHED.
        BackupResultInfo resultInfo = null;

        mTimeFinished = System.currentTimeMillis();
        Log.i(TAG, Long.toString(mTimeFinished));
        if (serviceMode == SERVICEMODE_BACKUP)
        {
            resultInfo = mBackupInfo;
            Log.e("siva", "SERVICEMODE_BACKUP");
        }
        else
        {
            resultInfo = mRestoreInfo;
            Log.e("siva", "SERVICEMODE_RESTORE");
        }

        if (resultInfo != null)
        {
            // Any non-negative result becomes status 0; negative codes such as -98 from the Wi-Fi
            // check or -99 from a stop are kept as they are.
            if (ret >= 0)
            {
                resultInfo.status = 0;
            }
            else
            {
                resultInfo.status = ret;
            }
            resultInfo.lastdate = mTimeFinished;

            // Example: a daily interval of 86400 s gives nextdate = finish time + 86,400,000 ms;
            // with no schedule it is 0.
            if (mBackupInterval > 0)
            {
                resultInfo.nextdate = mTimeFinished + (mBackupInterval * 1000);
            }
            else
            { // Auto back up - False
                resultInfo.nextdate = 0;
            }
            resultInfo.storageType = mBackupDestType;
            if (serviceMode == SERVICEMODE_BACKUP)
            {

                resultInfo.calculateSummary();

                if (mBackupFilesMetadata != null)
                {
                    // The alarm is registered after the info is saved, and also when nextdate is
                    // 0.
                    mBackupFilesMetadata.setLastBackupInfo(MMMBackupService.this, resultInfo, backupMgr);

                    setAlarmMMMService(resultInfo.nextdate);

                    Log.i(TAG, "Result Status: " + resultInfo.status);

                    if (resultInfo.status >= 0)
                    {
                        // Bit mask of kinds with a positive size: image 1, video 2, audio 4, text
                        // 8, app 16, contact 32, message 64; e.g. images and contacts only gives 1
                        // | 32 = 33.
                        int contentType = 0;
                        contentType = resultInfo.imageSize <= 0 ? contentType : contentType | 1;
                        contentType = resultInfo.videoSize <= 0 ? contentType : contentType | 2;
                        contentType = resultInfo.audioSize <= 0 ? contentType : contentType | 4;
                        contentType = resultInfo.textSize <= 0 ? contentType : contentType | 8;
                        contentType = resultInfo.appSize <= 0 ? contentType : contentType | 16;
                        contentType = resultInfo.contactSize <= 0 ? contentType : contentType | 32;
                        contentType = resultInfo.msgSize <= 0 ? contentType : contentType | 64;
                    }
                }
            }
            else if (serviceMode == SERVICEMODE_RESTORE)
            {
                // The restore total is the bytes actually counted through addCurrentSize, not the
                // estimate in mTotalSize.
                resultInfo.totalSize = mCurrentSize;
                MmmSettingsManager.getInstance().setRestoreInfo(this, resultInfo);
                if (resultInfo.status >= 0)
                {
                }
                Log.e("siva", "result.audioCount = " + resultInfo.audioCount);
                startScannerService();

            }
        }
        // Sent even when no result info exists for the mode.
        Intent intent = new Intent(ACTION_MMM_BACKUP_FINISHED);
        sendBroadcast(intent);

    }

    /**
     * Stores the next date in settings under "nextdate" before Utils registers the alarm.
     */
    public void setAlarmMMMService(long nextdate)
    {
        MmmSettingsManager.getInstance().setLongMmmSet("nextdate", nextdate, MMMBackupService.this);
        Utils.registreAlarm(MMMBackupService.this);
    }

    private void startScannerService()
    {
        // Explicit broadcast to MMMReceiver with the START_SCANNER action, sent after each
        // restore.
        Intent intent = new Intent(this, MMMReceiver.class);
        intent.setAction("com.valtalix.mz.action.START_SCANNER");
        sendBroadcast(intent);
    }

    /**
     * Show a notification.
     */
    private void showNotify(String desc, int status, long total, long current, boolean backupservicetype)
    {
        NotifyManager notify = new NotifyManager(MMMBackupService.this);
        if (notify != null)
        {
            notify.showNotification(desc, status, total, current, backupservicetype);
        }
    }

    /*
     * Thread that do actual back up background
     */
    private class UpdateThread extends Thread
    {
        Context mContext;
        /**
         * Format string from resources with one placeholder for the start, completed, no-space,
         * cancel or error word.
         */
        String modeStr;
        /**
         * Local app backup directory, set by backupAppProcess and passed to backupApp.
         */
        String mBackupDir;
        public int mServiceMode;
        long currentCount = 0;
        long totalCount = 0;

        /*
         * UpdateThread()
         * @param context MMMBackupService
         * @param serviceMode SERVICEMODE_BACKUP or SERVICEMODE_RESTORE
         */
        public UpdateThread(Context context, int serviceMode)
        {
            super("MMMBackupService Service");
            mContext = context;
            mServiceMode = serviceMode;
        }

        @Override
        public void run()
        {
            // Starts at -1 but is replaced at once by the result of getBackupConditions.
            int errCode = -1;
            WifiManager.WifiLock wifiLock = null;
            // Set on the worker thread, not in onStartCommand, and bStopBackup is cleared here, so
            // a stop requested before this point is forgotten.
            bIsRunning = true;
            bStopBackup = false;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // A partial wake lock keeps the CPU running for the whole job; it is released only
            // after the finish broadcast.
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            PowerManager.WakeLock wakeLock = null;
            if (powerManager != null)
            {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MMMBackupService");
                if (wakeLock != null)
                {
                    wakeLock.acquire();
                }
            }

            // Returns 1 when the run may proceed, or -98 when Wi-Fi is required and absent; then
            // no notification is shown and the finish broadcast carries -98.
            errCode = getBackupConditions();
            if (errCode > 0)
            {
                // Cloud destinations also take a Wi-Fi lock so the connection stays up while the
                // device sleeps.
                if (mBackupDestType > 1)
                {
                    WifiManager wManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    if (wManager != null)
                    {
                        wifiLock = wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MMMBackupService");
                        if (wifiLock != null)
                        {
                            wifiLock.acquire();
                        }
                    }
                }

                // If stop() arrives after the flags were reset but before this check, no work is
                // done and errCode stays 1, so the finish status becomes 0.
                if (!bStopBackup)
                {
                    if (mServiceMode == SERVICEMODE_BACKUP)
                    {
                        modeStr = mContext.getString(R.string.notify_backup_service);
                    }
                    else
                    {
                        modeStr = mContext.getString(R.string.notify_restore_service);
                    }

                    showNotify(String.format(modeStr, mContext.getString(R.string.notify_start)), 0, 0, 0, (mServiceMode == SERVICEMODE_BACKUP));
                    if (mServiceMode == SERVICEMODE_BACKUP)
                    {
                        errCode = backupProcess();
                    }
                    else
                    {
                        errCode = restoreProcess();
                    }
                    // Maps the result to one notice: non-negative is completed at 100 percent,
                    // -100 no space, -99 cancelled, any other negative an error.
                    if (errCode >= 0)
                    {
                        // Uses totalCount from the last row loop that ran, not a total over all
                        // kinds.
                        showNotify(String.format(modeStr, mContext.getString(R.string.notify_completed)), 100, totalCount, totalCount, (mServiceMode == SERVICEMODE_BACKUP));
                    }
                    else if (errCode == -100)
                    {
                        showNotify(String.format(modeStr, mContext.getString(R.string.notify_no_space)), errCode, 0, 0, (mServiceMode == SERVICEMODE_BACKUP));
                    }
                    else if (errCode == -99)
                    {
                        showNotify(String.format(modeStr, mContext.getString(R.string.notify_cancel)), errCode, 0, 0, (mServiceMode == SERVICEMODE_BACKUP));
                    }
                    else
                    {
                        showNotify(String.format(modeStr, mContext.getString(R.string.notify_error)), errCode, 0, 0, (mServiceMode == SERVICEMODE_BACKUP));
                    }

                }

            }

            // The running flag is cleared before the one-second sleep and the finish broadcast, but
            // the thread reference is cleared only after the broadcast, so no second worker can
            // start while this one is still finishing.
            bIsRunning = false;
            try
            {

                // The running flag is already clear during this pause, so onUnbind may stop the
                // service before the broadcast is sent.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            sendFinishBroadcast(errCode, mServiceMode);
            mUpdateThread = null;

            // Both locks are released last, after the result is stored and announced.
            if (wifiLock != null)
            {
                wifiLock.release();
            }

            if (wakeLock != null)
            {
                wakeLock.release();
            }
        }

        /*
         * Get BackupConditions check conditions about network, network type,
         * auto or manual
         * @return int >0 if checking is OK otherwise error
         */

        public int getBackupConditions()
        {
            int errCode = 1;

            // Everything is reset at the start of each run so clients never see the previous run's
            // progress; mTimeFinished = 0 makes getElapsedTime count live again.
            mTimeStart = System.currentTimeMillis();
            mTimeFinished = 0;
            mBackupInterval = 0;

            mTotalSize = 0;
            mCurrentSize = 0;
            mTransferredSize = 0;
            mLastElapsedTime = 0;

            MmmSettingsManager settingsManager = MmmSettingsManager.getInstance();

            // backup / restore destination
            if (mServiceMode == SERVICEMODE_BACKUP)
            {
                // Backup and restore read separate destination settings, and the same value then
                // drives the manager, the metadata lookup and the network check.
                mBackupDestType = settingsManager.getBackupMemoryType(mContext);
            }
            else
            {
                mBackupDestType = settingsManager.getRestoreMemoryType(mContext);
            }
            backupMgr = CloudManagerFactory.getBackupManager(mBackupDestType, mContext, mServiceMode);

            // Loads the stored result of the last backup to this destination; a new empty info is
            // used when none exists, so restore then finds zero counts.
            mBackupInfo = BackupFilesMetadata.getBackupResultInfo(mContext, mBackupDestType, false, mServiceMode);
            if (mBackupInfo == null)
            {
                mBackupInfo = new BackupResultInfo(mBackupDestType);
            }

            if (mServiceMode == SERVICEMODE_BACKUP)
            {
                // set boolean array with backup items from settings
                // audio
                mBackupContentType[0] = settingsManager.getBoolean("set_backup_file_type_audio", mContext);
                // image or photo
                mBackupContentType[1] = settingsManager.getBoolean("set_backup_file_type_image", mContext);
                // video
                mBackupContentType[2] = settingsManager.getBoolean("set_backup_file_type_video", mContext);
                // text
                mBackupContentType[3] = settingsManager.getBoolean("set_backup_file_type_text", mContext);
                // application
                mBackupContentType[4] = settingsManager.getBoolean("set_backup_file_type_app", mContext);
                mBackupContentType[5] = false;
                // contact
                mBackupContentType[6] = settingsManager.getBoolean("set_backup_file_type_contact", mContext);
                // message
                mBackupContentType[7] = settingsManager.getBoolean("set_backup_file_type_msg", mContext);

                // interval in seconds
                String scheduleType = settingsManager.getStringMmmSet("set_backup_schedule_type", mContext);
                if (scheduleType != null)
                {
                    // Schedule names D, W and T give 86400, 604800 and 1209600 seconds (1, 7 and
                    // 14 days); null or any other value leaves 0, meaning no automatic backup.
                    if (scheduleType.compareToIgnoreCase(MmmSettingsManager.BACKUP_SCHEDULE_TYPE.D.name()) == 0)
                    {
                        mBackupInterval = 86400L;
                    }
                    else if (scheduleType.compareToIgnoreCase(MmmSettingsManager.BACKUP_SCHEDULE_TYPE.W.name()) == 0)
                    {
                        mBackupInterval = 604800L;
                    }
                    else if (scheduleType.compareToIgnoreCase(MmmSettingsManager.BACKUP_SCHEDULE_TYPE.T.name()) == 0)
                    {
                        mBackupInterval = 1209600L;
                    }
                }

                // The estimate takes memory info 0 and, for cloud destinations, adds info 1; e.g.
                // selected music 300 and photos 200 bytes give mTotalSize 500.
                StorageInfo memInfo = Utils.getMemoryInfo(mContext, 0);

                if (mBackupDestType > 1)
                {
                    StorageInfo sdInfo = Utils.getMemoryInfo(mContext, 1);
                    if (sdInfo != null)
                    {
                        memInfo.contactsSize += sdInfo.contactsSize;
                        memInfo.photoSize += sdInfo.photoSize;
                        memInfo.musicSize += sdInfo.musicSize;
                        memInfo.videosSize += sdInfo.videosSize;
                        memInfo.docsSize += sdInfo.docsSize;
                        memInfo.appsSize += sdInfo.appsSize;
                        memInfo.msgSize += sdInfo.msgSize;
                    }
                }
                if (mBackupContentType[0])
                    mTotalSize += memInfo.musicSize;
                if (mBackupContentType[1])
                    mTotalSize += memInfo.photoSize;
                if (mBackupContentType[2])
                    mTotalSize += memInfo.videosSize;
                if (mBackupContentType[3])
                    mTotalSize += memInfo.docsSize;
                if (mBackupContentType[4])
                    mTotalSize += memInfo.appsSize;
                if (mBackupContentType[6])
                    mTotalSize += memInfo.contactsSize;
                if (mBackupContentType[7])
                    mTotalSize += memInfo.msgSize;

            }
            else
            {
                // For restore, a kind is enabled only when the last backup counted at least one
                // item of it, and its stored size joins the total; applications are never restored
                // here.
                if (mBackupInfo.audioCount > 0)
                {
                    mBackupContentType[0] = true;
                    mTotalSize += mBackupInfo.audioSize;
                }
                else
                {
                    mBackupContentType[0] = false;
                }
                if (mBackupInfo.imageCount > 0)
                {
                    mBackupContentType[1] = true;
                    mTotalSize += mBackupInfo.imageSize;
                }
                else
                {
                    mBackupContentType[1] = false;
                }
                if (mBackupInfo.videoCount > 0)
                {
                    mBackupContentType[2] = true;
                    mTotalSize += mBackupInfo.videoSize;
                }
                else
                {
                    mBackupContentType[2] = false;
                }
                if (mBackupInfo.textCount > 0)
                {
                    mBackupContentType[3] = true;
                    mTotalSize += mBackupInfo.textSize;
                }
                else
                {
                    mBackupContentType[3] = false;
                }
                mBackupContentType[4] = false;
                mBackupContentType[5] = false;
                if (mBackupInfo.contactCount > 0)
                {
                    mBackupContentType[6] = true;
                    mTotalSize += mBackupInfo.contactSize;
                }
                else
                {
                    mBackupContentType[6] = false;
                }
                if (mBackupInfo.msgCount > 0)
                {
                    mBackupContentType[7] = true;
                    mTotalSize += mBackupInfo.msgSize;
                }
                else
                {
                    mBackupContentType[7] = false;
                }
                // reset
                mRestoreInfo = new BackupResultInfo(mBackupDestType);
                mMediaScanner = new MediaScanner(mContext);
            }

            mRestoreAccount = settingsManager.getAccountInfo(mContext);
            // mIsCloudType is recomputed for every run from the destination type.
            mIsCloudType = false;
            // Recomputed for every run from the destination, so a cloud run followed by a local
            // one does not keep cloud behavior.
            if (mBackupDestType > 1)
            {
                mIsCloudType = true;
            }
            // without "any network" data usage, require Wi-Fi except for destination type 14
            if (mBackupDestType > 1)
            {
                String dateUsageType = settingsManager.getStringMmmSet("set_data_usage_type", mContext);
                if (!dateUsageType.equals(MmmSettingsManager.DATA_USAGE_TYPE.A.name()))
                {
                    // -98 stops the run before any transfer; only the finish broadcast reports it.
                    if (mBackupDestType != 14 && !Utils.isWIFIConnected(mContext))
                    {
                        errCode = -98;
                    }
                }
            }

            return errCode;
        }

        /*
         * backupFileProcess - backs up all files of one MMM file type
         * (0 audio, 1 image, 2 video, 3 text)
         */
        private int backupFileProcess(int filetype)
        {
            Uri contentUri = ProviderConstants.CONTENT_URI;
            int errCode = 0;
            // set query
            StringBuilder where = new StringBuilder();
            // For filetype 2 on a cloud run the clause is "(category = 0 OR category = 1 )  AND
            // MMMFileType = 2"; local runs use only category 0 rows.
            if (mIsCloudType)
            {
                where.append("(category = 0");
                where.append(" OR ");
                where.append("category = 1 ) ");
            }
            else
            {
                where.append("category = 0");
            }
            where.append(" AND ");
            where.append("MMMFileType = " + filetype);
            String whereclause = where.toString();

            Cursor cur = null;
            try
            {
                cur = getContentResolver().query(contentUri, null, whereclause, null, null);
                // With no cursor, this type is skipped and reports 0, so the remaining file
                // types still run in this thread.
                if (cur == null)
                {
                    showNotify("No Backup files", 0, 0, 0, true);
                    return errCode;
                }
                // An empty result leaves the loop unrun and returns 0, so backupProcess goes on to
                // the next kind.
                cur.moveToFirst();
                currentCount = 0;
                totalCount = cur.getCount();

                boolean isAfterLast = cur.isAfterLast();
                final int columnId = cur.getColumnIndexOrThrow("_id");
                final int columnData = cur.getColumnIndexOrThrow("fullpath");
                final int columnTitle = cur.getColumnIndexOrThrow("Title");
                while (!isAfterLast)
                {
                    cur.getInt(columnId);
                    String fullPath = cur.getString(columnData);
                    String title = cur.getString(columnTitle);

                    int pos = 0;
                    if (totalCount > 0)
                        pos = (int) (currentCount * 100 / totalCount);
                    showNotify(title, pos, totalCount, currentCount, true);
                    MetadataEntity meta = new MetadataEntity();

                    meta.setLocalFilePath(fullPath);
                    meta.setFileType(filetype);
                    meta = backupMgr.backupFile(meta, false, mHandler);

                    // check error
                    if (meta == null)
                    {
                        errCode = -1;
                        break;
                    }
                    errCode = meta.getReturnCode();

                    // Positive codes count as success: files over 20971520 bytes (20 MiB) raise
                    // exceedSizeCount, the size joins mCurrentSize and the entity is recorded.
                    if (errCode > 0)
                    {
                        long fileSize = meta.getFileSize();
                        // check size > 20M
                        if (fileSize > 20971520L)
                        {
                            mBackupInfo.exceedSizeCount++;
                        }

                        // add Current Size
                        addCurrentSize(fileSize, errCode);
                        // add meta into metadata if success
                        mBackupInfo.addBackupEntity(errCode, meta);
                    }
                    else
                    {
                        // Tolerated codes become 1 and the loop goes on; any other non-positive
                        // code ends the loop, and a plain 0 still lets backupProcess continue with
                        // the next kind.
                        errCode = replaceErrorCode(filetype, errCode);
                        if (errCode <= 0)
                            break;
                    }
                    // Checked only after an item finishes, so a stop lets the current file
                    // complete before returning -99.
                    if (bStopBackup)
                    {
                        errCode = -99;
                        break;
                    }

                    cur.moveToNext();
                    currentCount++;
                    isAfterLast = cur.isAfterLast();
                }
            }
            finally
            {
                if (cur != null)
                {
                    cur.close();
                }
            }
            return errCode;
        }

        /*
         * Counts tolerated errors (-16, -4, -3) and treats them as success
         */
        public int replaceErrorCode(int filetype, int errorCode)
        {
            if (mBackupInfo != null)
            {
                switch (errorCode)
                {
                    case -16:
                    case -4:
                    case -3:
                        mBackupInfo.errorCount[filetype]++;
                        errorCode = 1;
                        break;
                }
            }
            return errorCode;
        }

        /*
         * backupMessageProcess - back-up procedure about MESSAGE param
         * MetadataEntity see MetadataEntity Class in com.valtalix.mz
         */
        private int backupMessageProcess()
        {
            // Cloud runs write a temporary file in the cache directory to upload; local runs write
            // it into the backup path and keep it there.
            StringBuffer backupfile = new StringBuffer();
            if (mIsCloudType)
            {
                backupfile.append(mContext.getCacheDir()).append(File.separator).append("message_backup.xml");
            }
            else
            {
                backupfile.append(Utils.getBackupFilePath()).append(File.separator).append(SmsReader.MESSAGE_CLOUD_BACKUP_FILENAME);
            }
            Log.i(TAG, backupfile.toString());
            MetadataEntity me = new MetadataEntity(backupfile.toString());
            File msgFile = new File(backupfile.toString());
            // The old file is removed first, so a file present after getSms was written after the
            // delete; otherwise backupMessages is asked to write it.
            msgFile.delete();
            SmsReader sr = new SmsReader();
            if (sr.getSms(mContext))
            {
                long size = 0;
                if (msgFile.exists())
                {
                    // check size > 20M
                    size = msgFile.length();
                    if (size > 20971520L)
                    {
                        mBackupInfo.exceedSizeCount++;
                    }
                }
                else
                {
                    if (sr.backupMessages(mContext, mBackupDestType))
                    {
                        File tmp = new File(backupfile.toString());
                        if (tmp.exists())
                        {
                            // check size > 20M
                            size = tmp.length();
                            if (size > 20971520L)
                            {
                                mBackupInfo.exceedSizeCount++;
                            }

                            mBackupInfo.msgCount = sr.getCount(mContext);
                            mBackupInfo.setMessageSize(size);
                        }
                    }
                    else
                    {
                        mBackupInfo.msgCount = 0;
                        mBackupInfo.setMessageSize(0);
                    }

                }

                // These three lines run on every successful read and record the size, count and
                // message size once.
                addCurrentSize(size, 1);
                mBackupInfo.msgCount = sr.getCount(mContext);
                mBackupInfo.setMessageSize(size);

                // Only cloud runs upload the file, then delete the local temporary copy; the
                // entity is stored either way.
                if (mIsCloudType)
                {
                    me = backupMgr.backupFile(me, mIsCloudType, mHandler);
                    msgFile.delete();
                }
                mBackupInfo.setMessage(me);
            }
            // Returns 0 in every case, so message backup never marks the run as failed.
            return 0;
        }

        /**
         * For cloud restores the message file is downloaded to the cache first; when the last
         * backup has no message entry with a cloud path nothing is downloaded and errCode stays 1.
         */
        private int restoreMessageProcess()
        {
            Log.e(TAG, "restoreMessageProcess 1");
            int errCode = 1; // success
            StringBuffer backupfile = new StringBuffer();
            if (mIsCloudType)
            {
                MetadataEntity meta = mBackupInfo.getMessage();
                Log.e(TAG, "restoreMessageProcess 2");
                if (meta != null && meta.getCloudFilePath() != null)
                {
                    backupfile.append(mContext.getCacheDir()).append(File.separator).append("message_backup.xml");
                    Log.e(TAG, "restoreMessageProcess 3");
                    try
                    {
                        ICloudManager cloudManager = backupMgr.getCloudManager();
                        cloudManager.renewAuthenticate(mContext, false);
                        meta.setLocalFilePath(backupfile.toString());
                        meta = cloudManager.getFileFromCloud(meta, mContext, null, false, false, null);
                        if (meta == null)
                        {
                            errCode = -1; // fail
                        }
                        else
                        {
                            errCode = meta.getReturnCode();
                        }
                        Log.e(TAG, "restoreMessageProcess 4");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "restoreMessageProcess 5");
                        errCode = -1; // fail
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            else
            {
                backupfile.append(Utils.getBackupFilePath()).append(File.separator).append("message_backup.xml");

            }
            Log.e(TAG, "restoreMessageProcess 6");
            // Local restores read message_backup.xml from the backup path; restoreXML's result
            // replaces errCode, and counts are taken only when it returns 1.
            if (errCode >= 1)
            {
                File msgFile = new File(backupfile.toString());
                Log.e(TAG, "restoreMessageProcess 7");
                Log.e(TAG, "restoreMessageProcess backupPath = " + backupfile);
                // Passed to SmsReader.countBytes: 1 for local restores, 2 for cloud restores.
                int memoryCard = 1;
                if (mIsCloudType)
                    memoryCard = 2;
                if (msgFile.exists())
                {
                    SmsRestore sr = new SmsRestore();
                    errCode = sr.restoreXML(mContext, backupfile.toString());
                    Log.e(TAG, "restoreMessageProcess 7.1");
                    if (errCode == 1)
                    {
                        SmsReader sms = new SmsReader();
                        mRestoreInfo.msgSize = sms.countBytes(mContext, memoryCard);
                        mRestoreInfo.msgCount = sms.getCount(mContext);
                        Log.e(TAG, "restoreMessageProcess 7.2");
                    }
                    // delete tmp files
                    if (mIsCloudType)
                    {
                        // Only the downloaded cloud copy is deleted; a local backup file is kept.
                        msgFile.delete();
                    }
                }
            }
            Log.e(TAG, "restoreMessageProcess errorCode = " + errCode);
            return errCode;
        }

        /*
         * backupContactProcess - back-up procedure about CONTACT param
         * MetadataEntity see MetadataEntity Class in com.valtalix.mz
         */
        private int backupContactProcess()
        {
            Log.e("siva", "backupContactProcess 1");
            StringBuffer backupfile = new StringBuffer();
            if (mIsCloudType)
            {
                backupfile.append(mContext.getCacheDir()).append(File.separator).append("contact_backup.vcf");
            }
            else
            {
                backupfile.append(Utils.getBackupFilePath()).append(File.separator).append("contact.vcf");
            }
            Log.e("siva", "backupContactProcess 2");
            MetadataEntity me = new MetadataEntity(backupfile.toString());
            ExportVCard convertVcard = new ExportVCard(mContext, backupfile.toString(), mBackupDestType);
            Log.e("siva", "backupContactProcess 3");
            if (convertVcard != null)
            {
                int contactCount = convertVcard.getContactCount();
                Log.e("siva", "backupContactProcess 4");
                boolean bSuccess = convertVcard.startExportVCardToSdCard();
                if (bSuccess)
                {
                    Log.e("siva", "backupContactProcess 5");
                    File tmp = new File(backupfile.toString());
                    Log.e("siva", "backupContactProcess 6");
                    if (tmp.exists())
                    {
                        long size = tmp.length();
                        // The size is also stored through Utils.setContactSize as a string.
                        Utils.setContactSize(mContext, Long.toString(size));
                        if (size > 20971520L)
                        {
                            mBackupInfo.exceedSizeCount++;
                        }

                        addCurrentSize(size, 1);
                        mBackupInfo.contactCount = contactCount;
                        mBackupInfo.setContactSize(size);
                    }

                    // Cloud runs upload the vCard and then delete the temporary file; the entity
                    // is stored whether or not it was uploaded.
                    if (mIsCloudType)
                    {
                        me = backupMgr.backupFile(me, mIsCloudType, mHandler);
                        convertVcard.deleteTempContactFile(mIsCloudType);
                    }
                    Log.e("siva", "backupContactProcess 7");
                    mBackupInfo.setContact(me);
                }
            }
            return 0;
        }

        /*
         * resortContactProcess - restore procedure about CONTACT param
         * MetadataEntity see MetadataEntity Class in com.valtalix.mz
         */
        private int resortContactProcess()
        {
            int errCode = 1; // success
            StringBuffer backupfile = new StringBuffer();
            Log.e("siva", "resortContactProcess mIsCloudType = " + mIsCloudType);
            if (mIsCloudType)
            {
                Log.e("siva", "resortContactProcess 1");
                MetadataEntity meta = mBackupInfo.getContact();
                Log.e("siva", "resortContactProcess 2");
                if (meta != null && meta.getCloudFilePath() != null)
                {
                    Log.e("siva", "resortContactProcess 3");
                    backupfile.append(mContext.getCacheDir()).append(File.separator).append("contact_backup.vcf");
                    Log.e("siva", "resortContactProcess 4");
                    try
                    {
                        Log.e("siva", "resortContactProcess 5");
                        ICloudManager cloudManager = backupMgr.getCloudManager();
                        cloudManager.renewAuthenticate(mContext, false);
                        Log.e("siva", "resortContactProcess 6");
                        cloudManager.getCloudType();

                        meta.setLocalFilePath(backupfile.toString());
                        Log.e("siva", "resortContactProcess 7");
                        // Destination type 14 downloads with getFileFromCloudContacts; every other
                        // cloud type uses getFileFromCloud.
                        if (cloudManager.getCloudType() == 14)
                        {
                            meta = cloudManager.getFileFromCloudContacts(meta, mContext, null, false, false, null);
                        }
                        else
                            meta = cloudManager.getFileFromCloud(meta, mContext, null, false, false, null);
                        Log.e("siva", "resortContactProcess 8");
                        if (meta == null)
                        {
                            Log.e("siva", "resortContactProcess STATUS_FAIL");
                            errCode = -1; // fail
                        }
                        else
                        {
                            Log.e("siva", "resortContactProcess metadata.getReturnCode() = " + meta.getReturnCode());
                            errCode = meta.getReturnCode();
                        }

                    }
                    catch (Exception e)
                    {
                        errCode = -1; // fail
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
            else
            {
                backupfile.append(Utils.getBackupFilePath()).append(File.separator).append("contact.vcf");
            }

            if (errCode >= 1)
            {
                File bakFile = new File(backupfile.toString());
                if (bakFile.exists())
                {
                    // Set to -1 before the import so a failed import returns -1, which makes
                    // restoreProcess skip the message restore.
                    errCode = -1;
                    Log.i(TAG, "Restore Contact Cards");
                    ImportVCard convertVcard;
                    if (mRestoreAccount == null)
                    {
                        convertVcard = new ImportVCard(mContext, backupfile.toString(), null, null);
                    }
                    else
                    {
                        convertVcard = new ImportVCard(mContext, backupfile.toString(), mRestoreAccount.name, mRestoreAccount.type);
                    }
                    if (convertVcard != null)
                    {
                        if (convertVcard.importOneVCardFromSDCard())
                        {
                            long size = bakFile.length();
                            errCode = 1;
                            // Progress and contactSize use the vCard file size, not a per-contact
                            // figure.
                            addCurrentSize(size, errCode);
                            mRestoreInfo.contactSize = size;
                            mRestoreInfo.contactCount = convertVcard.getContactCount();
                        }
                    }

                    // delete tmp files
                    if (mIsCloudType)
                        bakFile.delete();
                }
            }
            return errCode;
        }

        /*
         * backupAppProcess - main back up procedure about APPLICATION see
         * MetadataDatabase Class in com.valtalix.mz
         */
        private int backupAppProcess()
        {
            Uri contentUri = ProviderConstants.CONTENT_URI;
            int errCode = 0;
            // set query
            StringBuilder where = new StringBuilder();
            if (mIsCloudType)
            {
                where.append("(category = 0");
                where.append(" OR ");
                where.append("category = 1 ) ");
            }
            else
            {
                where.append("category = 0");
            }
            where.append(" AND ");
            where.append("MMMFileType = 4");
            String whereclause = where.toString();

            Cursor cur = null;
            try
            {
                cur = getContentResolver().query(contentUri, null, whereclause, null, null);
                if (cur == null)
                {
                    showNotify("No Backup files", 0, 0, 0, true);
                    return errCode;
                }
                cur.moveToFirst();
                long totalSize = 0;
                int successCount = 0;
                currentCount = 0;
                totalCount = cur.getCount();

                boolean isAfterLast = cur.isAfterLast();
                // get the title
                final int columnData = cur.getColumnIndexOrThrow("fullpath");
                final int columnTitle = cur.getColumnIndexOrThrow("Title");
                // get the app lock info
                final int applockStatus = cur.getColumnIndexOrThrow("lock");
                // get the apk location
                final int apkLocation = cur.getColumnIndexOrThrow("Description");

                if (totalCount > 0)
                {
                    if (!mIsCloudType)
                    {
                        String backupPath;
                        // From KitKat onward the app-specific SD path is used; a null path returns
                        // -1 at once, which ends the backup and leaves appCount and app size
                        // unset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            StoragePathConverter.getInstance();
                            backupPath = StoragePathConverter.getAppSpecificDirectorySDPath();
                        }
                        else
                        {
                            backupPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
                        }

                        if (backupPath == null)
                            return -1;

                        // The apk directory is created under the chosen path when missing, before
                        // any copy.
                        mBackupDir = backupPath + "/.memoryzone_backup/apk";
                        File bakup = new File(mBackupDir);
                        if (!bakup.exists())
                        {
                            bakup.mkdirs();
                        }
                    }

                    while (!isAfterLast)
                    {
                        // Unlike the file loop, the stop flag is checked before each app, so no
                        // new app starts after a stop.
                        if (bStopBackup)
                        {
                            errCode = -99;
                            break;
                        }
                        String fullPath = cur.getString(columnData);
                        String title = cur.getString(columnTitle);
                        String packagename = cur.getString(apkLocation);
                        int islock = cur.getInt(applockStatus);

                        int pos = 0;
                        if (totalCount > 0)
                            pos = (int) (currentCount * 100 / totalCount);
                        showNotify(title, pos, totalCount, currentCount, true);
                        long fileSize = 0;
                        if (islock == 1)
                        {
                            if (mIsCloudType)
                            {
                                errCode = backupAppToCloud(fullPath, packagename);
                            }
                            else
                            {
                                errCode = backupApp(mBackupDir, fullPath, packagename);
                            }

                            // get the file size
                            if (errCode > 0)
                            {
                                // For locked apps the size is read from the apk at the Description
                                // path, after a successful copy or upload.
                                File file = new File(packagename);
                                fileSize = file.length();
                                if (fileSize > 20971520L)
                                {
                                    mBackupInfo.exceedSizeCount++;
                                }
                            }

                        }
                        else
                        {
                            MetadataEntity meta = new MetadataEntity();
                            meta.setLocalFilePath(fullPath);
                            meta.setFileType(4);
                            meta = backupMgr.backupFile(meta, false, mHandler);
                            // check error
                            if (meta == null)
                            {
                                errCode = -1;
                                break;
                            }
                            errCode = meta.getReturnCode();
                            fileSize = meta.getFileSize();
                            if (errCode > 0 && fileSize > 20971520L)
                            {
                                mBackupInfo.exceedSizeCount++;
                            }
                        }

                        // A failed app is skipped without ending the loop, so the return value is
                        // the last app's code; a negative last code makes backupProcess skip
                        // contacts and messages.
                        if (errCode > 0)
                        {
                            addCurrentSize(fileSize, errCode);
                            successCount++;
                            totalSize += fileSize;
                        }

                        currentCount++;
                        cur.moveToNext();
                        isAfterLast = cur.isAfterLast();

                    }

                }
                // Only successful apps are counted, and these values are written even after a
                // cancel or a null result.
                mBackupInfo.appCount = successCount;
                mBackupInfo.setAppSize(totalSize);
            }
            finally
            {
                if (cur != null)
                {
                    cur.close();
                }

            }

            return errCode;
        }

        /*
         * backupApp()
         * Copy the apk file at packagename into mBackDir as <fullpath>.apk
         */
        private int backupApp(String mBackDir, String fullpath, String packagename)
        {
            int success = -1;
            try
            {
                // To make sure that we can write in the SDCard
                File SDCardDir = Environment.getExternalStorageDirectory();
                if (SDCardDir.canWrite())
                {
                    File sourceFile = new File(packagename);
                    File destinationFile = new File(mBackDir + "/" + fullpath + ".apk");

                    if (sourceFile.exists())
                    {
                        FileChannel src = null;
                        FileChannel dst = null;
                        try
                        {
                            src = new FileInputStream(sourceFile).getChannel();
                            dst = new FileOutputStream(destinationFile).getChannel();
                            // Copies the whole source in one transfer starting at offset 0; the
                            // channels are closed either way and -1 is returned on an exception.
                            dst.transferFrom(src, 0, src.size());
                            success = 1; // succesfull backup
                        }
                        finally
                        {
                            if (src != null)
                                src.close();
                            if (dst != null)
                                dst.close();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            return success;
        }

        /*
         * backupAppToCloud()
         * Upload Backup for Application
         * packagename = location of the apk file
         */
        private int backupAppToCloud(String fullpath, String packagename)
        {
            // Uploads the apk found at the packagename path; a null result from the manager
            // becomes -1, otherwise its return code is passed on.
            String fullPath = packagename;
            // backup application to cloud
            int errCode = 0;
            MetadataEntity meta = new MetadataEntity(fullPath);
            meta = backupMgr.backupFile(meta, true, mHandler);
            if (meta == null)
            {
                errCode = -1;
            }
            else
            {
                errCode = meta.getReturnCode();
            }
            return errCode;

        }

        /**
         * Runs the kinds in fixed order: files, apps, contacts, messages; the first negative code
         * skips all later kinds, but the storage update at the end still runs.
         */
        private int backupProcess()
        {
            int errCode = 0;
            // A new metadata object is bound to this run's manager; sendFinishBroadcast later
            // saves the last backup info through it.
            mBackupFilesMetadata = new BackupFilesMetadata();
            mBackupFilesMetadata.setBackupManager(backupMgr);
            // Indices 0 to 3 are audio, image, video and text; apps (4) follow them.
            for (int i = 0; i <= 3; i++)
            {
                if (mBackupContentType[i])
                {
                    errCode = backupFileProcess(i);
                }
                if (errCode < 0)
                    break;
            }
            if (mBackupContentType[4] && errCode >= 0)
            { // application
                errCode = backupAppProcess();
            }

            if (mBackupContentType[6] && errCode >= 0)
            { // contact
                errCode = backupContactProcess();
                if (errCode < 0)
                    return errCode;
            }
            if (mBackupContentType[7] && errCode >= 0)
            { // message
                errCode = backupMessageProcess();
            }
            // Local destination 1 rescans storage totals and sends a message through Utils; cloud
            // destinations update cloud memory instead, even after a failure or cancel.
            if (mBackupDestType == 1)
            {
                MMMScanner scanner = new MMMScanner(mContext);
                scanner.getTotalStorageInfo();
                Utils.sendMessage(mContext, 100);
            }
            if (mBackupDestType > 1)
            {
                Log.e("siva", "mBackupDestType = cloud or OTG");
                Utils.updateCloudMemory(mContext, 100); /* Update cloud memory */
            }

            return errCode;
        }

        /**
         * Restores files listed in the stored metadata document, then contacts, then messages if
         * message backup existed; a missing document or list leaves ret 0 so contacts and messages
         * are still tried.
         */
        public int restoreProcess()
        {
            // get backup metadata
            Log.e("siva", "restoreProcess");
            Document metaDoc = mBackupInfo.getMetadataDocument();
            Log.e("siva", "restoreProcess restoreDocument = " + metaDoc);
            int ret = 0;
            if (metaDoc != null)
            {
                List<MetadataEntity> restoreList = BackupFilesMetadata.getRestoreList(metaDoc);
                if (restoreList != null)
                {
                    if (backupMgr != null)
                    {
                        // The restore handler is set before the transfer so per-file
                        // MSG_UPDATE_RESTORE messages reach mHandler.
                        backupMgr.setRestoreHandler(mHandler);
                        ret = backupMgr.restoreFileFromCloud(restoreList, mMediaScanner, mHandler);
                    }
                }
            }
            // Contacts and messages are restored only if the file restore did not fail.
            if (ret >= 0)
            {
                // contact
                ret = resortContactProcess();
            }
            if (ret >= 0 && mBackupContentType[7])
            {
                ret = restoreMessageProcess();
            }
            // The scanner is disconnected on every path, including failures.
            if (mMediaScanner != null)
            {
                mMediaScanner.disconnect();
            }

            return ret;
        }
    }

    /*
     * IMMMBackupService.Stub Class Implement
     */
    static class ServiceStub extends IMMMBackupService.Stub
    {
        WeakReference<MMMBackupService> mService;

        ServiceStub(MMMBackupService service)
        {
            mService = new WeakReference<MMMBackupService>(service);
        }

        @Override
        public int isRunning()
        {
            int nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    nRet = service.isRunning();
                }
            }
            return nRet;
        }

        @Override
        public int getServiceMode()
        {
            // Defaults to SERVICEMODE_BACKUP when the service is gone, while a live service with
            // no worker returns -1.
            int nRet = SERVICEMODE_BACKUP;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {

                    nRet = service.getServiceMode();

                }
            }
            return nRet;
        }

        @Override
        public void stop()
        {
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    service.stop();
                }
            }
        }

        @Override
        public long getTotalSize()
        {
            long nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    nRet = service.getTotalSize();
                }
            }
            return nRet;
        }

        @Override
        public long getCurrentSize()
        {
            long nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    nRet = service.getCurrentSize();
                }
            }
            return nRet;
        }

        @Override
        public long getTransferredSize()
        {
            long nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    nRet = service.getTransferredSize();
                }
            }
            return nRet;
        }

        @Override
        public long getElapsedTime()
        {
            long nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    nRet = service.getElapsedTime();
                }
            }
            return nRet;
        }

        @Override
        public long getLastElapsedTime()
        {
            long nRet = 0;
            if (mService != null)
            {
                MMMBackupService service = mService.get();
                if (service != null)
                {
                    // Reads the static field directly; the service lookup only decides whether 0
                    // is returned instead.
                    nRet = mLastElapsedTime;
                }
            }
            return nRet;
        }
    }
}
