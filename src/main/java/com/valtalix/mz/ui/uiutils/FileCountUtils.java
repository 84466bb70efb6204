/*
 * Walks a directory tree recursively, counting readable, non-hidden folders and files and adding
 * up file sizes in instance fields that the getters read afterwards. getInstance returns a new
 * object each time, so counts start at zero but add up across repeated calls on one object.
 */
package com.valtalix.mz.ui.uiutils;

import java.io.File;

public class FileCountUtils {

	public long mFileCount = 0;
	public long mFolderCount = 0;
	public long mTotalSize = 0;

	public static FileCountUtils getInstance() {
		FileCountUtils fileCountInfo = new FileCountUtils();
		return fileCountInfo;
	}

	public void fileFolderCount(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a non-directory or unreadable path, which ends that branch
		// without error.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A hidden or unreadable folder is skipped along with everything below it.
			if (!file.isHidden() && file.canRead()) {
				if (file.isDirectory()) {
					mFolderCount++;
					fileFolderCount(file);
				} else if (file.isFile()) {
					mFileCount++;
					mTotalSize += file.length();
				}
			}
		}
	}

	public long getFolderCount() {
		return mFolderCount;
	}

	public long getFileCount() {
		return mFileCount;
	}

	public long getTotalSize() {
		return mTotalSize;
	}
}
