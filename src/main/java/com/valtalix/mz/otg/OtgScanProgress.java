/*
 * Dialog that scans the attached drive and records its files. onCreate builds the views, tags the
 * screen with Localytics and starts an AsyncTask. In the background the task reads storage info,
 * creates a backup folder under OTG_PATH/MemoryZone, lets OtgManager.processDirectory count the
 * files and fill OtgManager.files, then turns each file outside MemoryZone/backup into a
 * MetadataEntity row inserted through AbstractCloudScanner, summing the files' hash codes, and
 * finally runs post-scan processing. The result is stored through storeScanStatus: 2 with the hash
 * on success, -2 on cancel, -3 from errorHandle. mHasError, shared across threads, decides whether
 * success is saved.
 */
package com.valtalix.mz.otg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.AbstractScanDialog;
import com.valtalix.mz.webdav.MetaData;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class OtgScanProgress extends AbstractScanDialog {

    private static final String TAG = OtgScanProgress.class.getSimpleName();
    private ProgressBar mProgressBar;
    /**
     * Count returned by processDirectory; it is the progress bar maximum and the denominator of
     * the "n / total" text.
     */
    private int mTotalCount;
    private OtgManager mOtgManager;
    private NumberFormat mNf;
    /**
     * Sum of the hash codes of scanned files; for hash codes 5 and 7 the saved folder hash is
     * "12". Long addition wraps on overflow.
     */
    private long mCloudHash;
    /**
     * Set by the background task, errorHandle or cancellation; read in onPostExecute to skip
     * saving results.
     */
    private boolean mHasError;
    private AbstractCloudScanner mCloudScanner;
    private LocalyticsSession localyticsSession;

    public OtgScanProgress(Context context, boolean aMode) {
        super(context, 14, aMode);

        // Locale number formatter; in a US locale 1234 prints as "1,234".
        mNf = NumberFormat.getNumberInstance();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);

        ImageView aIcon = (ImageView)findViewById(R.id.ic_cloud);
        aIcon.setImageResource(R.drawable.icon_dual_drive);
        TextView aCloudName = (TextView)findViewById(R.id.cloud_name);
        aCloudName.setText(R.string.scan_scanning);
        mAddedCount = (TextView)findViewById(R.id.message);
        // Scanner for code 14; it supplies storage info, row insertion, flushing and post-scan
        // processing for this dialog.
        mCloudScanner = new AbstractCloudScanner(getContext(), 14);
        mOtgManager = OtgManager.getInstance();

        mProgressBar = (ProgressBar)findViewById(R.id.scan_progress);
        // The scan starts as soon as the dialog is created.
        mAsyncTask = new OtgScanProgressAsyncTask();
        mAsyncTask.execute();
        
        localyticsSession = new LocalyticsSession(getContext());
        localyticsSession.open();
        localyticsSession.tagScreen("File Scan Message - Dual Drive");
        localyticsSession.upload();
        
    }
    
    @Override
    protected void errorHandle(int aError) {
        // Status -3 is stored before the dialog closes.
        mOtgManager.storeScanStatus(mContext, -3);
        mHasError = true;
        dismiss();
    }



    private class OtgScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {

        private List<MetadataEntity> mFiles = new ArrayList<MetadataEntity>();

        int mProgress;

        @Override
        protected void onPreExecute() {
            // Counters, hash and file list are reset so a new run does not carry over values from
            // an earlier one.
            mProgress = 0;
            mProgressBar.setIndeterminate(true);
            mTotalCount = 0;
            mCloudHash = 0;
            mFiles.clear();
            
            // OTG_PATH is resolved on the UI thread before the background step builds the
            // MemoryZone folder path from it.
            if (OtgManager.OTG_PATH == null) {
            	Log.e("otg_debug","OtgScanProgress onPreExecute");
            	OtgManager.assertOtgPath(getContext());
            }
        }

        @Override
        protected Void doInBackground(Void... entry) {
            Log.e("otg_debug","OtgScanProgress doInBackground");
            mHasError = false;
            
            try {
                // A failure here or in folder creation is only logged; the directory scan below
                // still runs.
                mCloudScanner.getTotalStorageInfo();

                mTotalCount = 0;
                Log.e("otg_debug","OtgScanProgress doInBackground 2");
                // Creates "backup" under MemoryZone; scanOtg later skips paths containing
                // MemoryZone/backup so backups are not indexed.
                mOtgManager.createFolder("backup",  OtgManager.OTG_PATH +  File.separator + "MemoryZone");
                Log.e("otg_debug","OtgScanProgress doInBackground 3");
            } catch (Exception ex) {
                Log.e("otg_debug","OtgScanProgress doInBackground 4");
                OtgManager.handleException(ex.getMessage(), TAG);

            }

            try {
            	if (mTotalCount == 0)
            	{
            		// Clearing the static count and the file list before processDirectory keeps
            		// entries from an earlier scan out of this one.
            		OtgManager.mfileCount = 0;
            		mOtgManager.files = null;
            		Log.e("otg_debug","OtgScanProgress doInBackground 5");
            		mTotalCount = mOtgManager.processDirectory(true);
            		Log.e("otg_debug","OtgScanProgress doInBackground 6");
            	}
            } catch (Exception e) {
            	Log.e("otg_debug","OtgScanProgress doInBackground 6.5");
            	OtgManager.handleException(e.getMessage(), TAG);
            	// Marks the run as failed so onPostExecute stores neither the hash nor status 2.
            	mHasError = true;
            	mHandler.sendEmptyMessage(0);
            }
            
            try{
                if (!isCancelled()) {
                    // With zero files the insert pass is skipped, but post-scan processing below
                    // still runs.
                    if (mTotalCount > 0) {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setMax(mTotalCount);
                        mProgressBar.setProgress(0);

                        scanOtg(mOtgManager.files);

                    }

                    /**
                     * If request is not cancelled then run the post-scan
                     * processing
                     */
                    if (!isCancelled()) {
                        mProgressBar.setIndeterminate(false);
                        Log.e("otg_debug","OtgScanProgress doInBackground 7");
                        // Message 1 carries the postprocessing string resource id as arg1.
                        Message.obtain(mHandler,
                                1, R.string.postprocessing, 0)
                                .sendToTarget();
                        Log.e("otg_debug","OtgScanProgress doInBackground 8");
                        mCloudScanner.processPostScan();
                        Log.e("otg_debug","OtgScanProgress doInBackground 9");
                    }
                }
            } catch (Exception ex) {
                Log.e("otg_debug","OtgScanProgress doInBackground 10");
                OtgManager.handleException(ex.getMessage(), TAG);
                mHandler.sendEmptyMessage(0);
            }
            return null;
        }

        /**
         * Works in two passes: first converts the file entries into rows and sums their hash
         * codes, then inserts the rows one by one with progress updates and a cancel check. The
         * finally block flushes the scanner and clears the list on success, cancel and exception
         * alike.
         */
        protected void scanOtg(ArrayList<MetaData> metadata) {

            Log.e("otg_debug","OtgScanProgress scanOtg");
            try {
                String fileType;
                String fileNameString = null;

                for (MetaData objects : metadata) {
                    MetadataEntity entity = new MetadataEntity();

                    if (!objects.getisDir()) {

                        // A plain substring test, so "/d/MemoryZone/backup/a.jpg" is skipped, and
                        // so is "/d/MemoryZone/backupOld/b.jpg".
                        if (objects.getFilePath().contains("MemoryZone/backup"))
                            continue;

                        fileType = objects.getContentType();
                        long hashC = objects.gethashCode();
                        // The hash is summed during the first pass, before any row is inserted.
                        mCloudHash += hashC;
                        entity.setBytes(objects.getFileSize());
                        entity.setCloudFilePath(objects.getFilePath());
                        entity.setFileName(objects.getFileName());
                        entity.setMimeType(fileType);
                        entity.setModifiedDate(objects.getModifiedDate());
                        // The cloud id is the decimal string of the entry's hash code.
                        entity.setCloudId(Long.toString(objects.gethashCode()));
                        // The file path, which ends in the file name, is passed for type detection.
                        entity.setFileType(Utils.acceptMMMFileType(objects.getFilePath(), fileType,
                                true));
                        mFiles.add(entity);

                    }
                }
                // flushing left over mFiles to DB.

                for (int j = 0; j < mFiles.size(); j++) {
                    // Rows inserted before the cancel stay in the database; the finally block
                    // still flushes them.
                    if (this.isCancelled()) {
                        Log.w(TAG, "Scanning cancelled by user.");
                        break;
                    }
                    MetadataEntity m = mFiles.get(j);
                    mCloudScanner.insertDB(m);
                    /**
                     * update Progress bar
                     */
                    mProgress++;
                    // mProgress counts inserted rows; publishProgress hands it to onProgressUpdate
                    // on the UI thread.
                    publishProgress(mProgress);
                }
            } catch (Exception ex) {
                OtgManager.handleException(ex.getMessage(), TAG);
                mHandler.sendEmptyMessage(0);
            } finally {
                // Flushing here writes any rows the scanner still holds, whether the loop
                // finished, broke on cancel or threw.
                mCloudScanner.flush();
                mFiles.clear();
            }
        }
        
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0].intValue());
            // Shows inserted rows against the total, e.g. "1,234 / 5,000".
            mAddedCount.setText(mNf.format(mProgress) + " / " + mNf.format(mTotalCount));
        }

        @Override
        protected void onPostExecute(Void result) {
            // The folder hash and status 2 are saved only when no error flag was set.
            if (!mHasError) {
                mOtgManager.setCloudFolderHash(getContext(),
                        Long.toString(mCloudHash));
                mOtgManager.storeScanStatus(mContext, 2);
            }
            // The dialog closes whether or not the scan succeeded.
            doCloseDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressBar != null)
                mProgressBar.invalidate();
            mHasError = true;
            // Status -2 records a cancelled scan; the error flag keeps success from being
            // recorded.
            mOtgManager.storeScanStatus(mContext, -2);
        }

    }
}
