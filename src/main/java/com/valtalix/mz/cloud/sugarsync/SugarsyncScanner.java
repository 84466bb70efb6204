/*
 * Fetches the SugarSync user document over HTTPS through the shared SugarsyncManager and reports
 * its quota usage and limit through Utils.updateMemoryInfo. When the request yields no document,
 * the sizes held from earlier calls are reported, and these are zero at first.
 */
package com.valtalix.mz.cloud.sugarsync;

import android.content.Context;

import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.Document;
import org.dom4j.Node;

public class SugarsyncScanner extends AbstractCloudScanner {

	private long mTotalStorageSize;
	private long mUsedStorageSize;
	private SugarsyncManager mCloudManager = null;

	public SugarsyncScanner(Context c) {
		super(c, 6);
	}

	@Override
	public void getTotalStorageInfo() {
		if (mContext != null) {

			if (mFileCache == null)
				mFileCache = new HashMap<String, Integer>();
			else
				mFileCache.clear();

			mCloudManager = SugarsyncManager.getInstance();
			// A fresh client is created on each call and handed to the manager for the request.
			HttpClient entity = new DefaultHttpClient();

			Document document = mCloudManager.getDocumentByUrl(
					mContext, "https://api.sugarsync.com/user", entity);
			if (document != null) {

				Node mDepartMentNode = document
						.selectSingleNode("/user/quota/usage");

				String usageSizeStr = mDepartMentNode.getText();
				// Null or empty text leaves the previous value in place rather than resetting it,
				// and the same holds for the limit below.
				if (usageSizeStr != null && !"".equals(usageSizeStr))
					mUsedStorageSize = Long.parseLong(usageSizeStr);

				mDepartMentNode = document.selectSingleNode("/user/quota/limit");

				String totalSizeStr = mDepartMentNode.getText();
				if (totalSizeStr != null && !"".equals(totalSizeStr))
					mTotalStorageSize = Long.parseLong(totalSizeStr);
			}

			Utils.updateMemoryInfo(mContext, mCloudType, 1, "SugarSync",
					mTotalStorageSize, mUsedStorageSize, -1L, -1L, -1L, -1L,
					-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);
		}
	}
}
