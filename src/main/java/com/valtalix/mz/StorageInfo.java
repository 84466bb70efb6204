/*
 * Byte counts for one storage: total and used sizes plus one size per file category, with free
 * space and the category sum derived from them.
 */
package com.valtalix.mz;

public class StorageInfo {

	public int 	storageType;

	public long totalSize = 0;
	public long usedSize = 0;

	public long contactsSize = 0;
	public long photoSize = 0;
	public long appsSize = 0;
	public long musicSize = 0;
	public long videosSize = 0;
	public long docsSize = 0;
	public long otherSize = 0;
	public long msgSize = 0;

	/**
	 * Clamped at zero; for example, total 100 and used 120 give 0 rather than -20.
	 */
	public long getFreeSize() {
		long freeSize = totalSize - usedSize;
		if (freeSize < 0) {
			return 0;
		}else{
			return freeSize;
		}
	}

	public long getTotalBytesByFileType() {
		return contactsSize + photoSize + musicSize + videosSize
				+ docsSize + appsSize + otherSize + msgSize;
	}

}
