/*
 * Reads storage quota figures from a Picasa user metadata XML document and reports them through
 * Utils.updateMemoryInfo. The document must be stored with setUserMetadata before
 * getTotalStorageInfo runs. Without a document, the sizes held from earlier calls are reported
 * unchanged, and they are zero on a fresh instance. When the per-album photo limit is present, it
 * is passed on to the shared PicasaManager instance.
 */
package com.valtalix.mz.cloud.picasa;

import android.content.Context;
import android.util.Log;

import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PicasaScanner extends AbstractCloudScanner {

	private static final String TAG = PicasaScanner.class.getSimpleName();

	private long mTotalStorageSize;

	private long mUsedStorageSize;

	private PicasaManager mCloudManager = null;

	/**
	 * Parsed feed whose gphoto quota elements getTotalStorageInfo reads; when it is null, all
	 * parsing is skipped.
	 */
	private Document userMetadata;

	public PicasaScanner(Context c) {
		super(c, 5);
	}

	public Document getUserMetadata() {
		return userMetadata;
	}

	public void setUserMetadata(Document userMetadata) {
		this.userMetadata = userMetadata;
	}

	@Override
	public void getTotalStorageInfo() {
		// Without a context nothing runs, not even the file cache reset or the memory report.
		if (mContext != null) {
			if (mFileCache == null)
				mFileCache = new HashMap<String, Integer>();
			else
				mFileCache.clear();

			mCloudManager = PicasaManager.getInstance();

			Document feedsDocument = getUserMetadata();
			if (feedsDocument != null) {
				try {
					NodeList total = feedsDocument
							.getElementsByTagName("gphoto:quotalimit");
					// Only the first matching element's text is used, and it is parsed as a long.
					if (total != null && total.item(0) != null) {
						String totalValue = total.item(0).getFirstChild()
								.getNodeValue();
						Log.d(TAG, "total:" + totalValue);
						mTotalStorageSize = Long.parseLong(totalValue);
					} else {
						Log.e(TAG,
								"gphoto:quotalimit is not supported from server");
						// Fall back to 1 GB when the server reports no limit
						mTotalStorageSize = 1024 * 1024 * 1024;
					}

					NodeList used = feedsDocument
							.getElementsByTagName("gphoto:quotacurrent");
					if (used != null && used.item(0) != null) {
						String usedValue = used.item(0).getFirstChild()
								.getNodeValue();
						Log.d(TAG, "used:" + usedValue);
						mUsedStorageSize = Long.parseLong(usedValue);
					} else {
						Log.e(TAG,
								"gphoto:quotacurrent is not supported from server");
						// A missing usage element counts as nothing used.
						mUsedStorageSize = 0;
					}
					NodeList maxPhotosPerAlbum = feedsDocument
							.getElementsByTagName("gphoto:maxPhotosPerAlbum");
					if (maxPhotosPerAlbum != null && maxPhotosPerAlbum.item(0) != null) {
						String maxPhotosPerAlbumValue = maxPhotosPerAlbum
								.item(0).getFirstChild().getNodeValue();
						Log.d(TAG, "maxPhotosPerAlbumValue:"
								+ maxPhotosPerAlbumValue);
						mCloudManager.setMaxPhotosPerAlbum(mContext,
								Integer.parseInt(maxPhotosPerAlbumValue));
					}

				} catch (Exception e) {
					// Any parse failure or missing text node ends up here. Fields set before the
					// failure keep their new values, and the report below still runs.
					Log.e(TAG, e.getMessage(), e);
				}
			}

			Utils.updateMemoryInfo(mContext, mCloudType, 1, "Picasa",
					mTotalStorageSize, mUsedStorageSize, -1L, -1L, -1L, -1L,
					-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);
		}
	}
}
