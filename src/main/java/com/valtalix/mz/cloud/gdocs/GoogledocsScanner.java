package com.valtalix.mz.cloud.gdocs;

import android.content.Context;
import android.util.Log;

import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GoogledocsScanner extends AbstractCloudScanner {

	private static final String TAG = GoogledocsScanner.class.getSimpleName();
	/* Cloud Manager */
	private GoogledocsManager mCloudManager = null;
	/* Used Storage space in Google Docs Cloud */
	private long mUsedStorageSize = 0;
	/* Total Storage space in Google Docs Cloud */
	private long mTotalStorageSize = 0;
	/* Total file count in Google Docs Cloud */
	private int mTotalCount = 0;

	/**
	 * Holds the largest change stamp from the last metadata read. It is saved as the folder hash,
	 * so a change in the stamp marks the cloud contents as changed.
	 */
	private long mLargestChangestamp = 0;

	public GoogledocsScanner(Context context) {
		super(context, 4);
	}

	/*******************************************************************************
	 * @description: getTotalStorageInfo retrieves total and used
	 *               cloud memory storage space through API from Google docs
	 *               Cloud. And intializes the local cache for handling cloud
	 *               Operations.
	 ******************************************************************************/
	@Override
	public void getTotalStorageInfo() {
		if (mContext != null) {

			if (mFileCache == null)
				mFileCache = new HashMap<>();
			else
				mFileCache.clear();

			mCloudManager = GoogledocsManager.getInstance();

			try {
				Document doc = mCloudManager.getUserMetadata(mContext);

				if (doc != null) {
					Log.d(TAG, doc.toString());

					Element entry;
					NodeList entryList = doc.getElementsByTagName("entry");

					// Read meta data in entry element
					entry = (Element) entryList.item(0);

					NodeList quotaBytesTotalList = entry
							.getElementsByTagName("gd:quotaBytesTotal");

					// getElementsByTagName never returns null. An absent tag gives an empty list,
					// so the length is checked before item(0) is read.
					if (quotaBytesTotalList.getLength() > 0) {

						String quotaBytesTotalStr = quotaBytesTotalList
								.item(0).getFirstChild().getNodeValue();

						mTotalStorageSize = Long.parseLong(quotaBytesTotalStr);
					}
					NodeList quotaBytesUsedList = entry
							.getElementsByTagName("gd:quotaBytesUsed");

					if (quotaBytesUsedList.getLength() > 0) {
						String quotaBytesUsedStr = quotaBytesUsedList.item(0)
								.getFirstChild().getNodeValue();
						mUsedStorageSize = Long.parseLong(quotaBytesUsedStr);
					}

					// largestChangestamp
					NodeList largestChangestampList = entry
							.getElementsByTagName("docs:largestChangestamp");
					if (largestChangestampList.getLength() > 0) {
						Node largestChangestamp = largestChangestampList
								.item(0);

						NamedNodeMap attributes = largestChangestamp
								.getAttributes();
						if (attributes != null) {

							Node valueNode = attributes
									.getNamedItem("value");
							if (valueNode != null) {
								mLargestChangestamp = Long.parseLong(valueNode
										.getNodeValue());
								Log.d(TAG, "mLargestChangestamp="
										+ mLargestChangestamp);
							}
						}
					}

					// docs:maxUploadSize
					NodeList maxUploadSizeList = entry
							.getElementsByTagName("docs:maxUploadSize");

					// Each maxUploadSize element's kind attribute and text are stored as a
					// separate limit.
					int cntSize = maxUploadSizeList.getLength();

					for (int i = 0; i < cntSize; i++) {
						entry = (Element) maxUploadSizeList.item(i);
						String kind = entry.getAttribute("kind");
						String sizeStr = entry.getFirstChild().getNodeValue();
						mCloudManager.setMaxUploadSize(mContext, kind, sizeStr);
					}

					// The change stamp is stored as the folder hash. It is 0 when the attribute is
					// absent, or the value kept from an earlier call.
					mCloudManager.setCloudFolderHash(mContext,
							String.valueOf(mLargestChangestamp));

				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			// Sizes are reported even after a parse failure. Values parsed before the exception
			// remain, and the rest keep their earlier or initial 0 values.
			Utils.updateMemoryInfo(mContext, mCloudType,
					1, "Google docs",
					mTotalStorageSize, mUsedStorageSize, -1, -1, -1, -1, -1,
					-1, -1, -1, -1, -1, -1, -1);
		}
	}

	/**
	 * 
	 * @description: This is used to setTotalCount.
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}
}
