/*
 * Indexes the whole Dropbox file tree into the local database and records a fingerprint of its
 * folders. scanDirectories first refreshes the storage figures and the file cache through
 * getTotalStorageInfo. processDirectory then walks the tree depth-first from the root entry and
 * inserts one MetadataEntity per file. Finally the folder hash gathered during the walk is saved
 * as a hex string through the manager.
 */
package com.valtalix.mz.cloud.dropbox;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.dropbox.client.DropboxAPI;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;

import java.util.ArrayList;
import java.util.HashMap;

public class DropboxScanner extends AbstractCloudScanner {
	private static final String TAG = DropboxScanner.class.getSimpleName();

	private DropboxManager mCloudManager = null;

	private DropboxAPI mApi;
	/* Total Storage size in the Dropbox Cloud Storage */
	private long mTotalStorageSize;

	/* Used Storage size in the Dropbox Cloud Storage */
	private long mUsedStorageSize;
	/* cloud hash key in the Dropbox Cloud Storage */
	private long mCloudHash;

	/**
	 * 
	 * @description: Parameterized constructor for DropboxScanner class
	 */
	public DropboxScanner(Context context) {
		super(context, 2);
		mCloudManager = DropboxManager.getInstance();
		mApi = mCloudManager.getAPI(context);
	}

	public void scanDirectories() {

		try {
			long startTime = System.currentTimeMillis();

			// This must run first: it creates or empties mFileCache and publishes the storage
			// sizes before the tree walk starts.
			getTotalStorageInfo();

			Utils.sendMessage(mContext,
					100L);

			processDirectory();

			// The hash is saved only after a complete scan. If either caught exception type is
			// thrown it is skipped, and any other exception propagates to the caller.
			mCloudManager.setCloudFolderHash(mContext,
					Long.toHexString(mCloudHash));

			Utils.sendMessage(mContext,
					100L);

			long endTime = System.currentTimeMillis();
			Log.d(TAG, "   total time: " + (endTime - startTime) + "ms\n");

		} catch (SQLException sqlexcep) {
			Log.e(TAG, sqlexcep.getMessage(), sqlexcep);

		} catch (UnsupportedOperationException Unsupportexcep) {
			Log.e(TAG, Unsupportexcep.getMessage(), Unsupportexcep);
		}
	}

	private void recusiveScan(DropboxAPI.Entry eachEntry) {

		DropboxAPI.Entry subSubEntry, retriveEntry;

		// Each folder adds the hashCode of its hash string to the running total, so the sum does
		// not depend on visiting order. For example, codes 5 and -7 sum to -2, which is saved as
		// fffffffffffffffe.
		mCloudHash += eachEntry.hash.hashCode();

		ArrayList<DropboxAPI.Entry> subEntries = eachEntry.contents;

		for (int j = 0; j < subEntries.size(); j++) {
			subSubEntry = subEntries.get(j);
			if (subSubEntry.is_dir) {
				// Each sub-directory is fetched again by its path so that its own contents list is
				// available before recursing into it.
				retriveEntry = mApi.metadata("dropbox", subSubEntry.path, 0, "",
						true);
				recusiveScan(retriveEntry);
			} else {
				MetadataEntity entity = new MetadataEntity();
				entity.setCloudFilePath(subSubEntry.path);
				Log.d(TAG, subSubEntry.fileName());
				entity.setFileName(subSubEntry.fileName());
				entity.setModifiedDate(subSubEntry.modified);
				entity.setBytes(subSubEntry.bytes);
				insertDB(entity);
			}
		}
	}

	private void processDirectory() {

		// Reset so that each scan starts its sum from zero instead of adding to the previous run's
		// total.
		mCloudHash = 0;

		mTotalFileCount = mCloudManager.getTotalFileCount(mContext);
		DropboxAPI.Entry rootEntry = mCloudManager.getRootEntity(mContext);
		recusiveScan(rootEntry);

		// flush and processPostScan run only after every file in the tree has been passed to
		// insertDB.
		flush();
		processPostScan();
	}

	/*******************************************************************************
	 * @description: getTotalStorageInfo retrieves total & used cloud memory
	 *               storage space through API from Dropbox Cloud. And
	 *               intializes the local cache for handling cloud Operations.
	 ******************************************************************************/
	@Override
	public void getTotalStorageInfo() {
		if (mContext != null) {

			if (mFileCache == null)
				mFileCache = new HashMap<>();
			else
				mFileCache.clear();

			mCloudManager.getUserInfo(mContext);
			mUsedStorageSize = mCloudManager.getUsageSize(mContext);

			mTotalStorageSize = mCloudManager.getTotalStorageSize(mContext);

			Utils.updateMemoryInfo(mContext, mCloudType,
					1, "Dropbox", mTotalStorageSize,
					mUsedStorageSize, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
					-1, -1);
		}
	}

}
