/*
 * An activity that scans a Dropbox account's folder tree into a local store, showing progress in
 * its own bar and in an ongoing status notification. onCreate builds the notification, then a
 * worker thread fetches the total file count. A positive count starts ScanProgressAsyncTask at the
 * root entry; zero or a negative count only shows a toast. The task walks folders recursively,
 * inserts one MetadataEntity per file, publishes a running file count and adds each folder's hash
 * to mCloudHash. When it finishes, it runs post-scan processing, saves the hash as hex, cancels
 * the notification and finishes the activity.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dropbox.client.DropboxAPI;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.dropbox.DropboxManager;
import com.valtalix.mz.cloud.dropbox.DropboxScanner;

import java.util.ArrayList;

/**
 * Shows scanning progress
 */
public final class ScanningNotification extends Activity {

	/**
	 * One ID for every notify and cancel, so each update replaces the same notification entry.
	 */
	private static final int SCAN_ID = 33;
	private static final String TAG = ScanningNotification.class.getSimpleName();

	private ProgressBar mProgressBar;
	private Notification mNotification;
	/**
	 * Sum of the hashCode of every scanned folder's hash string, accumulated as a long.
	 */
	private long mCloudHash;
	
	/**
	 * Files inserted so far. Reset in onPreExecute and advanced only for files, never folders.
	 */
	private int mProgress;
	/**
	 * Total from getTotalFileCount, used as the maximum for both the on-screen bar and the
	 * notification bar.
	 */
	private int totalCount;
	private NotificationManager mNotificationManager;
	private TextView addedCount;
	private DropboxManager mCloudManager;
	private DropboxScanner mCloudScanner;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_progress_noti);

		Intent notificationIntent = new Intent(this,
				ScanningNotification.class);
		// Tapping the notification reopens this activity.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);

		mNotification = new Notification(R.drawable.icon_dropbox, getResources()
				.getString(R.string.scan_scanning),
				System.currentTimeMillis());
		// The ongoing flag keeps the notification in place until onPostExecute cancels it.
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.cloud_scan_progress);
		mNotification.contentIntent = contentIntent;
		mNotification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.icon_dropbox);
		mNotification.contentView.setTextViewText(R.id.status_text,
				getString(R.string.scan_scanning));
		// Starts with a maximum of 100 and mProgress at its default 0; updates later switch the
		// maximum to totalCount.
		mNotification.contentView.setProgressBar(R.id.status_progress, 100,
				mProgress, false);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mCloudScanner = new DropboxScanner(ScanningNotification.this);
		mCloudManager = DropboxManager.getInstance();

		new Thread(new Runnable() {
			@Override
			public void run() {
				totalCount = mCloudManager.getTotalFileCount(ScanningNotification.this); // get file entry total count in Cloud storage.
				// A positive count scans, 0 shows the file-not-found string, and anything negative
				// shows the network-error string.
				if (totalCount > 0) {
					mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
					mProgressBar.setMax(totalCount);
					mProgressBar.setProgress(0);

					DropboxAPI.Entry mRoot = mCloudManager.getRootEntity(ScanningNotification.this); // get root entity of Cloud.
					// execute runs onPreExecute, then doInBackground with the root entry.
					new ScanProgressAsyncTask().execute(mRoot); // start scanning.
				} else if (totalCount == 0) {
					Utils.showToastLong(ScanningNotification.this, getResources().getString(R.string.inform_file_not_found));
				} else {
					Utils.showToastLong(ScanningNotification.this, getResources().getString(R.string.inform_cloud_network_error));
				}
			}
		}).start();
	}

	/*
	 * 
	 * Perform scanning process and update progress
	 */
	private class ScanProgressAsyncTask extends AsyncTask<DropboxAPI.Entry,Integer,Void>{

		@Override
		protected void onPreExecute() {
			mProgress = 0;
			mCloudHash = 0;
			mCloudScanner.getTotalStorageInfo();
			mNotificationManager.notify(SCAN_ID, mNotification);
		}

		/**
		 * Depth-first walk. A folder child is re-fetched through metadata and walked by calling
		 * doInBackground directly, on the same background thread. A file child becomes a stored
		 * entity. For example, a root whose first child is folder A (two files) and whose second
		 * child is one file publishes 1, 2, 3, and mCloudHash becomes hash(root) + hash(A).
		 */
		@Override
		protected Void doInBackground(DropboxAPI.Entry... entry) {
			int size = 0;

			// Accumulate the hash value of the scanned folders.
			mCloudHash += entry[0].hash.hashCode();// get hash value of contents.

			ArrayList<DropboxAPI.Entry> childrenList = entry[0].contents;
			size = childrenList.size();
			for (int i=0;i<size;i++) {
				if(childrenList.get(i).is_dir){
					String path = childrenList.get(i).path;
					// Re-fetches the subfolder by path so its own contents can be walked.
					DropboxAPI.Entry dir = mCloudManager.getAPI(ScanningNotification.this).metadata("dropbox", path, 0, "", true);
					doInBackground(dir);
				}else{		
					MetadataEntity dirMtd = new MetadataEntity();
					// The stored cloud path is the service's web address followed by the entry's
					// path.
					dirMtd.setCloudFilePath("http://www.dropbox.com" + childrenList.get(i).path);
					dirMtd.setFileName(childrenList.get(i).fileName());
					dirMtd.setModifiedDate(childrenList.get(i).modified);
					dirMtd.setBytes(childrenList.get(i).bytes);
					mCloudScanner.insertDB(dirMtd);
					mProgress++;
					publishProgress(mProgress);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The hash is stored as unsigned hex: a sum of 255 becomes "ff", and -1 becomes
			// "ffffffffffffffff".
			mCloudScanner.processPostScan();
			mCloudManager.setCloudFolderHash(ScanningNotification.this, Long.toHexString(mCloudHash));
			Log.d(TAG, Long.toHexString(mCloudHash));
			mNotificationManager.cancel(SCAN_ID);
			finish();
		}

		@Override
		protected void onProgressUpdate(Integer... mProgress) {
			mProgressBar.setProgress(mProgress[0]);
			mNotification.contentView.setProgressBar(R.id.status_progress, totalCount,
					mProgress[0], false);
			// Re-notifying with SCAN_ID updates the existing entry instead of adding one.
			mNotificationManager.notify(SCAN_ID, mNotification);
			if (addedCount != null) {
				addedCount.setText(String.valueOf(ScanningNotification.this.mProgress) + " / " + totalCount);
			}
		}
	}
}
