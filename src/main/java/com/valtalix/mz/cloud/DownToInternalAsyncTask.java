/*
 * Downloads a list of cloud entries one at a time on a background thread, to the user storage
 * directory or to an OTG volume, while a dialog shows one bar for the current file and one for the
 * whole batch. The background loop never touches views. It posts integer codes to mHandler, and
 * the handler updates the bars and counters or shows toasts on the thread that built the task.
 * When a file already exists, the loop posts 1000 and polls the volatile mCheckOverwrite until a
 * button in the duplicate dialog sets it. Wake and Wi‑Fi locks are taken in onPreExecute and
 * released by closeDialog, which runs from both onPostExecute and onCancelled.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownToInternalAsyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = DownToInternalAsyncTask.class.getSimpleName();

    /**
     * Entries to fetch, processed in list order; its size sets the maximum of the overall bar and
     * the total shown in the "downloading" text.
     */
    private List<MetadataEntity> mDownloadCadidates = null;

    ICloudManager mCloudManager;

    Context mContext;

    private PowerManager.WakeLock mWakeLock;

    private WifiManager.WifiLock mWifiLock;

    /**
     * Bytes received so far for the current file, summed from the arg1 of 122 messages and reset
     * to 0 by message 0.
     */
    private long mProgressSize;

    /**
     * Size of the current entry, written by the background thread just before it posts message 0;
     * a value of 0 or less makes the per-file bar indeterminate.
     */
    private long mFileSize;

    /**
     * 1-based number of the file shown in the counter text; starts at 1 in onPreExecute and grows
     * on each 1 or 1001 message.
     */
    private int mProgressCount;

    /**
     * Counts only 1 messages and is reported in the final toast.
     */
    private int mSuccessCount;

    /**
     * Duplicate choice shared between threads: 0 means waiting, 1 is set by cloud_copynreplace, 2
     * by cloud_dontcopy, 3 by cloud_copynkeep, and 4 by cancelling the dialog or the task. It is
     * volatile so the polling background thread sees the write made on the UI thread.
     */
    private volatile int mCheckOverwrite;

    private int mFileType;

    private boolean mIsOtg;

    private String mCurrentFileName;

    private Dialog mDownloadingDialog;

    private TextView mDisplayMsg;

    private ProgressBar mProgress;

    private TextView mDisplayMsg2;

    private ProgressBar mProgress2;

    private MediaScanner mMediaScanner;

    /**
     * Created in the field initializer, so it binds to the looper of the thread that constructs
     * the task, which must also be the thread that owns the dialogs and views it touches.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // a new file is about to be transferred
                case 0:
                    if (mDisplayMsg != null) {
                        mDisplayMsg.setText(mCurrentFileName);
                    }
                    if (mFileSize > 0) {
                        mProgress.setIndeterminate(false);
                        mProgress.setProgress(0);
                    } else {
                        mProgress.setIndeterminate(true);
                    }
                    mProgressSize = 0;
                    break;

                // These codes mean the file already exists. They show nothing here because the
                // prompt is driven by the separate 1000 message.
                case 2:
                case 3:
                    break;

                // bytes transferred for the current file
                case 122:
                    if (mDownloadingDialog != null) {
                        // Progress is kept in thousandths because initailizeProgress sets the
                        // maximum to 1000. For example, 250000 of 1000000 bytes gives 250000 *
                        // 1000 / 1000000 = 250; the multiply is done in long.
                        mProgressSize += msg.arg1;
                        if (mFileSize > 0) {
                            mProgress.setProgress((int)(mProgressSize * 1000 / mFileSize));
                        }
                    }
                    break;

                case 1:
                    // Bar and text both lag the counter by one. With 3 files, the first success
                    // moves mProgressCount from 1 to 2, sets the bar to 1 of 3 and shows "2 of 3".
                    // After the last file the count is 4, the bar reads 3, and the text is left
                    // unchanged.
                    mSuccessCount++;
                    mProgressCount++;
                    mProgress2.setProgress(mProgressCount - 1);

                    if (mProgressCount <= mDownloadCadidates.size()) {
                        String msgString = String.format(mContext.getString(R.string.downloading),
                                mProgressCount, mDownloadCadidates.size());
                        if (mDisplayMsg2 != null) {
                            mDisplayMsg2.setText(msgString);
                        }
                    }

                    break;

                case -1:
                    Utils.showToastLong(mContext,
                            mContext.getString(R.string.inform_cloud_fail_download));
                    break;

                case -12:
                    Utils.showToastLong(mContext,
                            mContext.getString(R.string.inform_cloud_no_source));
                    break;

                case -14:
                    Utils.showToastLong(mContext,
                            mContext.getString(R.string.inform_cloud_logged_out));
                    break;

                case -99:
                    Utils.showToastLong(mContext,
                            mContext.getString(R.string.inform_cancelled_download));
                    break;

                // ask the user how to handle an existing file
                case 1000:
                    // Showing a dialog on a finishing activity would throw; if it is skipped, the
                    // task is cancelled so the background thread stops waiting.
                    if (mContext != null && !((Activity)mContext).isFinishing()) {
                        mDuplicateDialog.show();
                    } else {
                        cancelDownload();
                    }
                    break;

                case -999:
                    Utils.displayNetworkError(mContext);
                    break;

                case -994:
                    Utils.showToastShort(mContext,
                            mContext.getString(R.string.inform_picasa_limit_upload));
                    break;

                case -997:
                    Utils.showToastLong(mContext, mContext.getString(R.string.inform_no_sdcard));
                    break;

                // advance the overall progress without counting a success
                case 1001:
                    mProgressCount++;
                    mProgress2.setProgress(mProgressCount - 1);

                    if (mProgressCount <= mDownloadCadidates.size()) {
                        String msgString = String.format(mContext.getString(R.string.downloading),
                                mProgressCount, mDownloadCadidates.size());
                        if (mDisplayMsg2 != null) {
                            mDisplayMsg2.setText(msgString);
                        }
                    }
                    break;

                // Any other code shows the generic download-failure toast, including the -1 sent
                // when onPreExecute throws.
                default:
                    Utils.showToastLong(mContext,
                            mContext.getString(R.string.inform_cloud_fail_download));
                    break;
            }
        }
    };

    /**
     * Built once in the constructor and shown again for each duplicate.
     */
    private Dialog mDuplicateDialog;

    /**
     * Once the box is checked, later duplicates skip the dialog and reuse whatever mCheckOverwrite
     * already holds. Unchecking it brings the dialog back for the next duplicate.
     */
    private boolean mDoThisForAll;

    /**
     * Selects the cloud manager from the factory and the icon and name shown in the progress
     * dialog.
     */
    private int mMemoryType;

    /**
     * Must be called on a UI thread with an Activity context, because it builds dialogs and the
     * handler and other methods cast mContext to Activity. It clears the manager's cancel flag so
     * an earlier cancellation does not stop this batch.
     */
    public DownToInternalAsyncTask(Context context, int memoryType,
            int fileType, List<MetadataEntity> downloadList, boolean isOtg) {
    	
    	Log.e(TAG, "DownToInternalAsyncTask = " + memoryType);
    	
        mContext = context;
        mMemoryType = memoryType;
        mFileType = fileType;
        mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
        mDownloadCadidates = downloadList;
        mIsOtg = isOtg;
        mCloudManager.setProcessCancel(false);

        mDownloadingDialog = new Dialog(mContext);
        mDownloadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDownloadingDialog.setContentView(R.layout.cloud_scan_progress2);

        ImageView cloudIcon = (ImageView)mDownloadingDialog.findViewById(R.id.ic_cloud);
        cloudIcon.setImageBitmap(Utils.getCloudIcon(mContext, mMemoryType));

        TextView cloudName = (TextView)mDownloadingDialog.findViewById(R.id.cloud_name);
        cloudName.setText(Utils.getCloudName(mContext, mMemoryType));

        mDisplayMsg = (TextView)mDownloadingDialog.findViewById(R.id.message);
        // A marquee only scrolls on a single-line view that is selected, so long file names scroll
        // instead of being cut off.
        mDisplayMsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mDisplayMsg.setSingleLine();
        mDisplayMsg.setSelected(true);
        mDisplayMsg.setHorizontalFadingEdgeEnabled(true);

        mProgress = (ProgressBar)mDownloadingDialog.findViewById(R.id.scan_progress);

        mDisplayMsg2 = (TextView)mDownloadingDialog.findViewById(R.id.message2);

        mProgress2 = (ProgressBar)mDownloadingDialog.findViewById(R.id.scan_progress2);

        // Cancelling the progress dialog cancels the whole task; cancelDownload also sets the
        // manager's cancel flag.
        mDownloadingDialog.setCancelable(true);
        mDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownload();
            }
        });

        mDoThisForAll = false;
        mDuplicateDialog = new Dialog(mContext);
        mDuplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDuplicateDialog.setContentView(R.layout.duplication);

        // Back or outside-touch on the duplicate dialog sets 4. The background loop turns that
        // into -99, which ends the batch.
        mDuplicateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCheckOverwrite = 4;
                if (mDuplicateDialog != null) {
                    mDuplicateDialog.dismiss();
                }
            }
        });

        TextView copynreplace = (TextView)mDuplicateDialog.findViewById(R.id.cloud_copynreplace);
        copynreplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckOverwrite = 1;
                if (mDuplicateDialog != null) {
                    mDuplicateDialog.dismiss();
                }
            }
        });

        TextView dontcopy = (TextView)mDuplicateDialog.findViewById(R.id.cloud_dontcopy);
        dontcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckOverwrite = 2;
                if (mDuplicateDialog != null) {
                    mDuplicateDialog.dismiss();
                }
            }
        });

        TextView copynkeep = (TextView)mDuplicateDialog.findViewById(R.id.cloud_copynkeep);
        copynkeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckOverwrite = 3;
                if (mDuplicateDialog != null) {
                    mDuplicateDialog.dismiss();
                }
            }
        });

        CheckBox dothisforall = (CheckBox)mDuplicateDialog.findViewById(R.id.check_dothisforall);
        dothisforall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDoThisForAll = isChecked;
            }
        });

    }

    /**
     * The partial wake lock and the Wi‑Fi lock keep the CPU and the radio up while the screen is
     * off, until closeDialog releases them. mMediaScanner is created only when the dialog can be
     * shown; otherwise it stays null and null is passed to copyFileToInternal. Any exception here
     * shows the -1 toast.
     */
    @Override
    protected void onPreExecute() {
        try {
            PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            }

            WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
                if (mWifiLock != null) {
                    mWifiLock.acquire();
                }
            }

            mSuccessCount = 0;
            // Starting at 1 makes the first text read "1 of N" before any file finishes.
            mProgressCount = 1;

            String msg = String.format(mContext.getString(R.string.downloading),
                    mProgressCount, mDownloadCadidates.size());

            mDisplayMsg2.setText(msg);
            initailizeProgress();

            if (mContext != null && !((Activity)mContext).isFinishing()) {
                mDownloadingDialog.show();
                mMediaScanner = new MediaScanner(mContext);
            }
        } catch (Exception e) {
            mHandler.sendEmptyMessage(-1);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result = -1;

        try {
            boolean skipProgress = false;
            int authenticate = mCloudManager.renewAuthenticate(mContext, false);
            // Any renewal result other than 1 ends the task before any file is touched and shows
            // the logged-out toast (-14).
            if (authenticate != 1) {
                result = -14;
                mHandler.sendEmptyMessage(result);
                return result;
            }

            if (mDownloadCadidates != null) {
                Iterator<MetadataEntity> iter = mDownloadCadidates.iterator();

                // Read once before the loop and reused for every non-OTG free-space check.
                String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
                
                while (iter.hasNext() == true && isCancelled() == false) {
                    MetadataEntity entity = iter.next();
                    mCurrentFileName = entity.getFileName();
                    mFileSize = entity.getFileSize();

                    mHandler.sendEmptyMessage(0);

                    if (!mIsOtg) {
                        
                    	// Without a user storage path, or when that storage is not present, the
                    	// whole batch stops with -997.
                    	if(realSDCardPath != null && StoragePathConverter.getInstance().isExistUserStorage()){
                    		
                    		 File availableStorage = new File(realSDCardPath);
                             if (availableStorage != null) {
                                 long total = Utils.totalSpace(availableStorage);
                                 long used = Utils.usedSpace(availableStorage);

                                 // Free space is total minus used. For example, with a total of
                                 // 1000, 900 used and a 150-byte file, 150 > 100, so -994 is
                                 // posted and the loop ends, leaving the remaining entries
                                 // unfetched.
                                 if (entity.getFileSize() > (total - used)) {
                                     mHandler.sendEmptyMessage(-994);
                                     break;
                                 }
                             }
                             
                    	}
                        else{
                        	mHandler.sendEmptyMessage(-997);
                        	break;
                        }
                       
                    } else {
                        // When the OTG state is off or OTG_PATH is null, no space check runs and
                        // no local path is set, and the copy is still attempted.
                        if (OnTheGo.getState() && OtgManager.OTG_PATH != null) {
                            File availableStorage = new File(OtgManager.OTG_PATH);
                            if (availableStorage != null) {
                                long total = Utils.totalSpace(availableStorage);
                                long used = Utils.usedSpace(availableStorage);

                                if (entity.getFileSize() > (total - used)) {
                                    mHandler.sendEmptyMessage(-994);
                                    break;
                                }
                            }

                            StringBuffer localPath = new StringBuffer();

                            // Destination is OTG_PATH/folder/fileName, with "MemoryZone" as the
                            // folder when the manager gives none.
                            String downloadFolder = mCloudManager.getOtgDownloadFolder();
                            if (downloadFolder == null) {
                                downloadFolder = "MemoryZone";
                            }

                            localPath.append(OtgManager.OTG_PATH).append(File.separator)
                                    .append(downloadFolder).append(File.separator)
                                    .append(entity.getFileName());

                            String localFilePath = localPath.toString();

                            entity.setLocalFilePath(localFilePath);

                            Log.e("mzdebug", "localFilePath = " + localFilePath);

                        }
                    }

                    // First attempt uses true for the first flag; a return code of 2 or 3 sends
                    // the entry into the duplicate handling below, and the retries pass false.
                    MetadataEntity ret = mCloudManager.copyFileToInternal(entity, mContext, mHandler,
                            true, true, mMediaScanner);
                    result = ret.getReturnCode();

                    // the file already exists locally
                    if (result == 2 || result == 3) {

                        // When "do this for all" is set, no prompt is shown and the previous
                        // choice is applied directly.
                        if (!mDoThisForAll) {
                            mHandler.sendEmptyMessage(1000);

                            // wait for the user's choice in the duplicate dialog
                            mCheckOverwrite = 0;
                            // Polls every millisecond. A cancel(true) interrupts the sleep, and
                            // the interrupt is only logged; the next isCancelled check then turns
                            // the wait into choice 4.
                            while (mCheckOverwrite == 0) {
                                if (isCancelled()) {
                                    mCheckOverwrite = 4;
                                    break;
                                }
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {

                                    e.printStackTrace();
                                }
                            }
                        }

                        // Choice 1 retries the copy directly. Choice 3 first marks the entity with
                        // setDownloadCopyItem(3) and then retries. Choice 4 becomes -99. Choice 2,
                        // or any other value, keeps the 2/3 code and marks the file as skipped.
                        if (mCheckOverwrite == 1) {
                            ret = mCloudManager.copyFileToInternal(entity, mContext, mHandler,
                                    false, true,
                                    mMediaScanner);
                            result = ret.getReturnCode();
                        } else if (mCheckOverwrite == 3) {
                            entity.setDownloadCopyItem(3);
                            ret = mCloudManager.copyFileToInternal(entity, mContext, mHandler,
                                    false, true,
                                    mMediaScanner);
                            result = ret.getReturnCode();
                        } else if (mCheckOverwrite == 4) {
                            result = -99;
                        } else {
                            skipProgress = true;
                        }
                    }
                    Log.i(TAG, entity.getCloudFilePath() + ":" + result);
                    // Posted for every entry. For example, a 1 counts a success, and a kept
                    // duplicate code of 2 shows nothing.
                    mHandler.sendEmptyMessage(result);
                    // Results of 1 or more are recorded in the database unless the file was
                    // skipped. A result of -99 ends the loop. Any other failure is treated as a
                    // skip, so the batch bar still advances through 1001.
                    if (result >= 1) {
                        if (!skipProgress && ret.getLocalFilePath() != null) {
                            updateLocalFileInfo(ret.getLocalFilePath());
                        }
                    } else {
                        if (result == -99) {
                            break;
                        }
                        skipProgress = true;
                    }
                    if (skipProgress) {
                        skipProgress = false;
                        mHandler.sendEmptyMessage(1001);
                    }
                }
            }
        } catch (Exception e) {
            // Reports the last code seen, which is still -1 when the failure happens before the
            // first copy returns.
            mHandler.sendEmptyMessage(result);
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Records the downloaded file through Utils.insertFileInfoToDB, using only its path.
     */
    private void updateLocalFileInfo(String localfullPath) {
        File file = new File(localfullPath);
        Utils.insertFileInfoToDB(mContext, file, null, true, null);
    }

    /**
     * AsyncTask calls this only when the task was not cancelled. It reports mSuccessCount and then
     * releases the locks and dialogs.
     */
    @Override
    protected void onPostExecute(Integer postResult) {

        Utils.showToastLong(mContext, String.format(mContext
                .getString(R.string.inform_cloud_ok_download), mSuccessCount));

        closeDialog();

    }

    @Override
    protected void onCancelled() {
        // Sets the manager's cancel flag before cleanup, so a transfer still running in the
        // manager is also asked to stop.
        mCloudManager.setProcessCancel(true);
        closeDialog();
        super.onCancelled();
    }

    /**
     * Shared cleanup for both ends of the task. Dismissal is wrapped because the window may
     * already be gone. The scanner is disconnected and nulled so it is released only once.
     */
    private void closeDialog() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }

        if (mWifiLock != null) {
            mWifiLock.release();
        }

        try {
            if (mDuplicateDialog != null) {
                mDuplicateDialog.dismiss();
            }
            if (mDownloadingDialog != null) {
                mDownloadingDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        if (mMediaScanner != null) {
            mMediaScanner.disconnect();
            mMediaScanner = null;
        }
    }

    /**
     * Used by both dialogs' cancel paths and by the handler. cancel(true) interrupts the worker,
     * and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    protected void cancelDownload() {
        mCloudManager.setProcessCancel(true);
        this.cancel(true);
    }

    private void initailizeProgress() {
        mProgressSize = 0;
        // The per-file bar runs from 0 to 1000 to match the scaling used in message 122. The batch
        // bar runs from 0 to the number of entries.
        mProgress.setMax(1000);
        mProgress.setProgress(0);

        mProgress2.setMax(mDownloadCadidates.size());
        mProgress2.setProgress(0);
    }

}
