/*
 * Scan dialog for one cloud service. An AsyncTask does the work in the background. It refreshes
 * the WebDavManager file list and creates the MemoryZone and MemoryZone/backup folders. It counts
 * the non-directory entries, turns each into a MetadataEntity and inserts it through
 * AbstractCloudScanner, then runs post-scan processing. The task writes the dialog's mTotalCount,
 * mCloudHash and mHasError fields while it runs. onPostExecute later reads them, storing the
 * folder hash and status 2 only if no error or cancellation set mHasError.
 */
package com.valtalix.mz.webdav;

import com.valtalix.mz.cloud.CloudConstants;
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
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.AbstractScanDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class StashScanProgress extends AbstractScanDialog {

	private static final String TAG = StashScanProgress.class.getSimpleName();
	private ProgressBar mProgressBar;
	private int mTotalCount;
	private long mCloudHash;
	private boolean mHasError;
	private AbstractCloudScanner mCloudScanner;
	private WebDavManager mStashManager;
	/**
	 * Base folder URL: new folders are created under it, and it is replaced by "/" when cloud
	 * paths are built.
	 */
	private final String pathfiles = CloudConstants.serverUrl("http://airstash.net") + "/files/";

	private NumberFormat mNf = NumberFormat.getNumberInstance();

	public StashScanProgress(Context context, boolean isRescan) {
		super(context, 11, isRescan);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_scan_progress);

		ImageView cloudIcon = (ImageView) findViewById(R.id.ic_cloud);
		cloudIcon.setImageResource(R.drawable.icon_airstash);

		TextView cloudName = (TextView) findViewById(R.id.cloud_name);
		cloudName.setText(R.string.scan_scanning);

		mAddedCount = (TextView) findViewById(R.id.message);

		// Uses the same service id 11 passed to the superclass constructor.
		mCloudScanner = new AbstractCloudScanner(getContext(), 11);
		mStashManager = WebDavManager.getInstance();

		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
		// Started last, because doInBackground uses the views and managers assigned above.
		mAsyncTask = new StashScanProgressAsyncTask();
		mAsyncTask.execute();
		
	}

	@Override
	protected void errorHandle(int errorCode) {
		Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
		mStashManager.storeScanStatus(mContext, -3);
		mHasError = true;
		dismiss();
	}

	private class StashScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {
		int mProgress;

		private List<MetadataEntity> mFiles;

		public StashScanProgressAsyncTask() {
			mFiles = new ArrayList<MetadataEntity>();
		}

		/**
		 * Runs on the UI thread before each execution, so counters, the hash sum and the entity
		 * list start from zero.
		 */
		protected void onPreExecute() {
			mProgress = 0;
			mProgressBar.setIndeterminate(true);
			mTotalCount = 0;
			mCloudHash = 0;
			mFiles.clear();
		}

		@Override
		protected Void doInBackground(Void... entry) {
			// Cleared here; only errorHandle and onCancelled set it back to true.
			mHasError = false;
			try {
				// force a fresh listing of the device contents
				mStashManager.files = null;
				if (mStashManager.files == null)
				mStashManager.listContentsAll();

				if (mStashManager.files.size() == 0) {
				mStashManager.listContentsAll();
				}
				mCloudScanner.getTotalStorageInfo();

				mTotalCount = 0;
				 // Creates the backup folder that scanStash later skips by matching
				 // "MemoryZone/backup" in each path.
				 mStashManager.createFolder(getContext(), "MemoryZone", pathfiles);
				mStashManager.createFolder(getContext(), "backup", pathfiles+"MemoryZone");
				
				// Directories are not counted, and this count becomes the progress maximum.
				// Backup-folder files are counted but skipped by scanStash. With 10 files, 2 of
				// them in the backup folder, progress stops at 8 of 10.
				for(MetaData objects : mStashManager.files) {
					if (!objects.getisDir())
					mTotalCount++;
					}
				
				Log.i(TAG, "mTotalCount " + mTotalCount);
				if (mTotalCount == 0) {
					mStashManager.listContentsAll();
				}

				if (!isCancelled()) {
					// The import is skipped when no files exist, but post-processing still runs
					// unless the task was cancelled.
					if (mTotalCount > 0) {
						mProgressBar.setIndeterminate(false);
						mProgressBar.setMax(mTotalCount);
						mProgressBar.setProgress(0);
						scanStash(mStashManager.files);
					}
					if (!isCancelled()) {
						mProgressBar.setIndeterminate(false);
						// Posts message 1 with the postprocessing string id as arg1 before the
						// post-scan step starts.
						Message.obtain(mHandler, 1, R.string.postprocessing, 0)
								.sendToTarget();
						mCloudScanner.processPostScan();
					}
				}
			} catch (Exception e) {
				// Any failure is logged and signalled to mHandler as an empty message 0; mHasError
				// is not set here.
				Log.e(TAG, "IO error.", e);
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}

		protected void scanStash(ArrayList<MetaData> rootConent) {

			try{
				for (MetaData objects : rootConent) {
					MetadataEntity entity = new MetadataEntity();
					// skip folders and the app's own backup folder
					if (!objects.getisDir() && !objects.getFilePath().contains("MemoryZone/backup")) {

						String fileNameString = mStashManager.decodeFileName(objects.getFileName());
						String fileType = objects.getContentType();
						// The long hashes are summed with normal wrapping long arithmetic, and
						// onPostExecute stores the result as hex. Hashes 0x10 and 0x20 give 0x30,
						// stored as "30".
						mCloudHash += objects.gethashCode();

						entity.setBytes(objects.getFileSize());
						// The base prefix is turned into "/" and the decoded name is appended. A
						// path of pathfiles + "Photos/" with name "a.jpg" gives "/Photos/a.jpg".
						entity.setCloudFilePath((objects.getFilePath().replace(pathfiles, "/")) + fileNameString);
						entity.setFileName(fileNameString);
						entity.setMimeType(fileType);
						entity.setModifiedDate(objects.getModifiedDate());
						// The cloud id is the decimal form of the same long hash that is added to
						// mCloudHash.
						entity.setCloudId(Long.toString(objects.gethashCode()));
						entity.setFileType(Utils.acceptMMMFileType(objects.getFilePath()+fileNameString, fileType, true));

						mFiles.add(entity);

					}
				}

					for (int i = 0; i < mFiles.size(); i++) {
						// Checked before every insert, so a cancel stops partway and mProgress
						// holds the number already inserted.
						if (isCancelled()) {
							Log.w(TAG, "Scanning cancelled by user.");
							break;
						}

						MetadataEntity fileEntity = mFiles.get(i);
						mCloudScanner.insertDB(fileEntity);

						mProgress++;
						publishProgress(mProgress);
					}
				} catch (Exception e) {
					Log.e(TAG, "IO error.", e);
					mHandler.sendEmptyMessage(0);
				} finally {
					mCloudScanner.flush();
					mFiles.clear();   
				}
			}
		

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread. mNf uses locale grouping, so 1234 of 2000 shows as "1,234 /
			// 2,000" in an English locale.
			mProgressBar.setProgress(values[0]);
			mAddedCount.setText(mNf.format(mProgress) + " / " + mNf.format(mTotalCount));
		}

		@Override
		protected void onPostExecute(Void result) {
			// Skipped after errorHandle or onCancelled, so a failed or cancelled scan leaves the
			// stored hash unchanged.
			if (!mHasError) {
				mStashManager.setCloudFolderHash(getContext(), Long.toHexString(mCloudHash));
				Log.i(TAG, Long.toHexString(mCloudHash));
				mStashManager.storeScanStatus(mContext, 2);
			}
			doCloseDialog();
		}

		/**
		 * Marks the run as failed through mHasError and records status -2.
		 */
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressBar != null) {
				mProgressBar.invalidate();
			}
			mHasError = true;
			mStashManager.storeScanStatus(mContext, -2);
		}
	}

}
