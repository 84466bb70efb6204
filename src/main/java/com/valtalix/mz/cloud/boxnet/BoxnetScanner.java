package com.valtalix.mz.cloud.boxnet;

import android.content.Context;

import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;

import java.util.HashMap;

public class BoxnetScanner extends AbstractCloudScanner {

	/* Total Storage size in the BoxNet Cloud Storage */
	private long mTotalStorageSize;

	/* Used Storage size in the BoxNet Cloud Storage */
	private long mUsedStorageSize;

	private BoxnetManager mCloudManager = null;

	/**
	 * The 3 passed to the superclass is this scanner's cloud type; it becomes mCloudType and is
	 * reported with the storage figures.
	 */
	public BoxnetScanner(Context context) {
		super(context, 3);
	}

	/*******************************************************************************
	 * @description: getTotalStorageInfo retrieves total & used cloud memory
	 *               storage space through API from BoxNet Cloud.
	 ******************************************************************************/
	@Override
	public void getTotalStorageInfo() {
		if (mContext != null) {

			// The file cache is created on first use and emptied on later calls, so each refresh
			// starts with no cached entries.
			if (mFileCache == null)
				mFileCache = new HashMap<>();
			else
				mFileCache.clear();

			mCloudManager = BoxnetManager.getInstance();

			// The manager is fetched again on every call, because the constructor never sets it.
			mUsedStorageSize = mCloudManager.getUsageSize(mContext);

			mTotalStorageSize = mCloudManager.getTotalStorageSize(mContext);

			Utils.updateMemoryInfo(mContext, mCloudType,
					1, "Box.net", mTotalStorageSize,
					mUsedStorageSize, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
					-1, -1);
		}
	}

}
