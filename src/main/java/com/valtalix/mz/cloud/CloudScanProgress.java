package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

import java.text.NumberFormat;

/**
 * The scan dialog of a cloud whose files are listed by walking its folders (Dropbox, Picasa,
 * SkyDrive): the walk runs in the background, each file it finds goes into the provider, then
 * the folder hash and scan status are stored, as the other scan dialogs do.
 */
public abstract class CloudScanProgress extends AbstractScanDialog {
    private static final String TAG = CloudScanProgress.class.getSimpleName();

    protected AbstractCloudScanner mCloudScanner;
    protected AbstractCloudManager mCloudManager;
    private ProgressBar mProgressBar;
    private boolean mHasError;
    private int mProgress;
    private ScanTask mTask;
    private final int mIcon;
    private final NumberFormat mNf = NumberFormat.getNumberInstance();

    protected CloudScanProgress(Context context, int memoryType, boolean isRescan, int icon) {
        super(context, memoryType, isRescan);
        mIcon = icon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);
        ((ImageView) findViewById(R.id.ic_cloud)).setImageResource(mIcon);
        ((TextView) findViewById(R.id.cloud_name)).setText(R.string.scan_scanning);
        mAddedCount = (TextView) findViewById(R.id.message);
        mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
        mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
        mCloudScanner = newScanner();
        mTask = new ScanTask();
        if (mMemoryType == 2) {
            mDropboxAsyncTask = mTask;
        } else {
            mAsyncTask = mTask;
        }
        mTask.execute();
    }

    /** The scanner that keeps this cloud's rows. */
    protected AbstractCloudScanner newScanner() {
        return new AbstractCloudScanner(getContext(), mMemoryType);
    }

    /**
     * Reads the cloud's sizes, walks its files, handing each to {@link #found}, and ends with
     * {@link #postScan}; returns the folder hash to store, or null when the cloud can't be read.
     */
    protected abstract String scan();

    /** Writes the rows found and removes those of the files that are gone, unless cancelled. */
    protected void postScan() {
        mCloudScanner.flush();
        if (!isCancelled()) {
            Message.obtain(mHandler, MSG_UPDATE_MSG, R.string.postprocessing, 0).sendToTarget();
            mCloudScanner.processPostScan();
        }
    }

    /** Adds one file of the walk to the provider. */
    protected void found(MetadataEntity entity) {
        mCloudScanner.insertDB(entity);
        mProgress++;
        mTask.progress(mProgress);
    }

    protected boolean isCancelled() {
        return mTask.isCancelled();
    }

    @Override
    protected void errorHandle(int errorCode) {
        Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
        mCloudManager.storeScanStatus(mContext, -3);
        mHasError = true;
        dismiss();
    }

    protected final class ScanTask extends AsyncTask<Void, Integer, Void> {
        private String mHash;

        void progress(int count) {
            publishProgress(count);
        }

        @Override
        protected void onPreExecute() {
            mProgress = 0;
            mProgressBar.setIndeterminate(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mHasError = false;
            try {
                mHash = scan();
                mCloudScanner.flush();
                if (mHash == null) {
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            } catch (Exception e) {
                Log.e(TAG, "scan error.", e);
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress((values[0] % 20) * 5);
            mAddedCount.setText(mNf.format(values[0]));
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!mHasError && mHash != null) {
                mCloudManager.setCloudFolderHash(getContext(), mHash);
                mCloudManager.storeScanStatus(mContext, 2);
            }
            doCloseDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mHasError = true;
            mCloudManager.storeScanStatus(mContext, -2);
        }
    }
}
