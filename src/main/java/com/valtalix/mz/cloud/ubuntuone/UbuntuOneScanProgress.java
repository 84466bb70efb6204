/*
 * Scans the cloud listing and indexes its files locally, inside a progress dialog. onCreate builds
 * the view, gets the scanner and the manager singleton, and starts a background task. The task
 * lists the remote contents, makes the folders, counts the files and passes them to scanCloud.
 * scanCloud builds an entity for each file outside the backup folder, sums the file hashes and
 * inserts the entities while reporting progress. mHasError is shared between the task, errorHandle
 * and cancellation. When it is still false at the end, the summed hash and scan status 2 are
 * saved.
 */
package com.valtalix.mz.cloud.ubuntuone;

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
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The progress dialog shows the progress of scanning
 * 
 */
public final class UbuntuOneScanProgress extends AbstractScanDialog {
	private static final String TAG = UbuntuOneScanProgress.class
			.getSimpleName();
	
	private NumberFormat mNf;
	private ProgressBar mProgressBar;
	private UbuntuOneManager mCloudManager;
	private AbstractCloudScanner mCloudScanner;
	/**
	 * Count of non-directory entries in the listing. It is written on the worker thread and read
	 * on the UI thread as the progress bar maximum and as the label total.
	 */
	private int mTotalCount;
	/**
	 * Running BigInteger sum of the file hashes, so it cannot overflow; its hex form becomes the
	 * folder hash.
	 */
	private BigInteger mCloudHash;
	/**
	 * When true, onPostExecute skips saving the hash and the success status.
	 */
	private boolean mHasError;

	// Localytics client
	private LocalyticsSession localyticsSession;

	/**
	 * Instantiates a new Ubuntu One scan progress.
	 */
	public UbuntuOneScanProgress(final Context context, boolean bIsRescan) {
		super(context, 10, bIsRescan);
		mNf = NumberFormat.getNumberInstance();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valtalix.mz.cloud.AbstractScanDialog#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_scan_progress);
		
		ImageView mImage = (ImageView) findViewById(R.id.ic_cloud);
		mImage.setImageResource(R.drawable.icon_ubuntuone);

		TextView mTextView = (TextView) findViewById(R.id.cloud_name);
		mTextView.setText(R.string.scan_scanning);

		mAddedCount = (TextView) findViewById(R.id.message);
		mCloudScanner = new AbstractCloudScanner(getContext(),
				10);		
		mCloudManager = UbuntuOneManager.getInstance();
		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);

		mAsyncTask = new AmazonScanProgressAsyncTask();
		mAsyncTask.execute();

		/** Localytics **/
		localyticsSession = new LocalyticsSession(getContext());
		localyticsSession.open();
		localyticsSession.tagScreen("File Scan Message - UbuntuOne");
		localyticsSession.upload();
	}

	/**
	 * Stores scan status -3 and sets mHasError before dismissing, so a late onPostExecute does not
	 * overwrite this status with success.
	 */
	@Override
	protected void errorHandle(int errCode) {
		Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
		mCloudManager.storeScanStatus(mContext, -3);
		mHasError = true;
		dismiss();
	}
	/** The scan progress async task. */
	private class AmazonScanProgressAsyncTask extends
			AsyncTask<Void, Integer, Void> {
		private List<MetadataEntity> mFiles = new ArrayList<MetadataEntity>();
		int mProgress;

		@Override
		protected void onPreExecute() {
			// Resets the counters and the buffered entities so each run starts from zero. The bar
			// stays indeterminate until the total is known.
			mProgress = 0;
			mProgressBar.setIndeterminate(true);
			mTotalCount = 0;
			mCloudHash = BigInteger.valueOf(0);
			mFiles.clear();
		}

		@Override
		protected Void doInBackground(final Void... entry) {
			mHasError = false;
			try {
				// Get spaceusage
				mCloudScanner.getTotalStorageInfo();

				mTotalCount = 0;
				
				mCloudManager.files = null;
				if (mCloudManager.files == null)
					mCloudManager.listContentsAll();

				// If the first listing came back empty, the listing is requested once more.
				if (mCloudManager.files.size() == 0)
					mCloudManager.listContentsAll();
				
				// Creates the folders parent first: null, then MemoryZone, then its backup
				// subfolder.
				mCloudManager.makeDirectory(null);
				mCloudManager.makeDirectory("MemoryZone");
				mCloudManager.makeDirectory("MemoryZone"+File.separator+"backup");
				
				// Check for total count
				for (MetaData objects : mCloudManager.files) {
					if (objects.getisDir())
						continue;
					mTotalCount++;
				}

				Log.i(TAG, "mTotalCount " + mTotalCount);
				if (isCancelled()) {
					return null;
				}

				// The bar is changed through mHandler.post because this method runs off the UI
				// thread.
				if (mTotalCount > 0) {
					// Update the progress bar, on the UI thread
					mHandler.post(new Runnable() {
						public void run() {
							mProgressBar.setIndeterminate(false);
							mProgressBar.setMax(mTotalCount);
							mProgressBar.setProgress(0);
						}
					});
					scanCloud(mCloudManager.files);
				}

				if (isCancelled()) {
					return null;
				}

				// Scanning completed successfully
				mHandler.post(new Runnable() {
					public void run() {
						mProgressBar.setIndeterminate(false);
					}
				});
				// Message code 1 carries the postprocessing string id as arg1 for the handler to
				// show.
				Message.obtain(mHandler, 1, R.string.postprocessing, 0)
						.sendToTarget();
				mCloudScanner.processPostScan();
			} catch (Exception e) {
				Log.e(TAG, "IO error.", e);
				 mHandler.sendEmptyMessage(0);
			}
			return null;
		}

		/**
		 * Scan cloud.
		 * 
		 * @param files
		 *            List of files to be scanned
		 */
		protected void scanCloud(final ArrayList<MetaData> files) {
			try {
				for (MetaData objects : files) {
					MetadataEntity file = new MetadataEntity();
					if (objects.getisDir())
						continue;
					// Entries under MemoryZone/backup are left out, so backup files are not
					// indexed as user content.
					if (objects.getFilePath().contains("MemoryZone"+File.separator+"backup"))
						continue;
					String filename = objects.getFileName();
					// The hash is both summed and used in hex as the cloud id. For example, hashes
					// 0x1f and 0x2 add up to 0x21, which is saved later as "21".
					mCloudHash = mCloudHash.add(objects.gethashCode(false));
					file.setBytes(objects.getFileSize());
					file.setCloudFilePath(objects.getFilePath());
					file.setFileName(filename);
					file.setModifiedDate(objects.getModifiedDate());
					file.setCloudId(objects.gethashCode(false).toString(16));

					String fullPath = objects.getFilePath() + filename;
					final int fileType = Utils.acceptMMMFileType(fullPath,
							null, true);
					file.setFileType(fileType);
					this.mFiles.add(file);
				}
				// The second pass inserts the collected entities one at a time. Cancellation is
				// checked before each insert, and mProgress counts only the completed inserts.
				for (int i = 0; i < mFiles.size(); i++) {
					if (isCancelled()) {
						Log.w(TAG, "Scanning cancelled by user.");
						break;
					}

					final MetadataEntity file = mFiles.get(i);
					mCloudScanner.insertDB(file);
					mProgress++;
					this.publishProgress(mProgress);
				}
			} catch (Exception e) {
				Log.e(TAG, "IO error.", e);
				 mHandler.sendEmptyMessage(0);
			}finally{
				// Runs even after an exception or a cancel, so the inserts made so far are flushed
				// and the buffer is emptied.
				mCloudScanner.flush();
				mFiles.clear();
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			// Update progress bar
			mProgressBar.setProgress(values[0]);
			// Shows "done / total" with locale grouping, e.g. "1,234 / 5,000".
			mAddedCount.setText(mNf.format(mProgress) + " / "
					+ mNf.format(mTotalCount));
		}

		@Override
		protected void onPostExecute(final Void result) {
			if (!mHasError) {
				
				mCloudManager.setCloudFolderHash(getContext(),
						mCloudHash.toString(16));
								
				// Status 2 is stored only on the no-error path. Error and cancel paths have
				// already stored -3 or -2.
				mCloudManager.storeScanStatus(mContext, 2);			
			}
			doCloseDialog();			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressBar != null)
				mProgressBar.invalidate();
			// Marks the run as failed and stores status -2.
			mHasError = true;
			mCloudManager.storeScanStatus(mContext, -2);		
		}
	}
}
