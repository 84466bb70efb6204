/*
 * Immutable display data for one memory source. It holds a buy-now flag, image and string resource
 * ids, a progress value, and preformatted total, available and used memory strings. It is
 * Serializable, so every field must stay serializable; at present they are an enum, primitives and
 * strings.
 */
package com.valtalix.mz.ui.model;

import com.valtalix.mz.enums.MemorySource;

import java.io.Serializable;

public class MemorySourceItem implements Serializable {
	private MemorySource mMemorySource;
  private boolean mShouldShowBuyNow;
  private int mStorageTypeImgResourceId;
  private int mProgressVal;
	private int mStorageTypeStringResourceId;
	/**
	 * Sizes are kept only as already formatted strings, and no numeric byte value is stored.
	 */
	private String mTotalMemory;
	private String mAvailableMemory;
	private String mUsedMemory;

	/**
	 * Arguments are stored as passed. The progress value comes after the string resource id in the
	 * parameters, so callers must follow the parameter order rather than the field order.
	 */
	public MemorySourceItem(MemorySource memorySource, boolean shouldShowBuyNow, int storageTypeImgResourceId, int storageTypeStringResourceId, int progressVal, String totalMemory, String availableMemory, String usedMemory) {
		mMemorySource = memorySource;
		mShouldShowBuyNow = shouldShowBuyNow;
		mStorageTypeImgResourceId = storageTypeImgResourceId;
		mProgressVal=progressVal;
		mStorageTypeStringResourceId = storageTypeStringResourceId;
		mTotalMemory = totalMemory;
		mAvailableMemory = availableMemory;
		mUsedMemory = usedMemory;
	}

	public int getStorageTypeStringResourceId() {
		return mStorageTypeStringResourceId;
	}

	public String getTotalMemory() {
		return mTotalMemory;
	}

	public String getAvailableMemory() {
		return mAvailableMemory;
	}

	public String getUsedMemory() {
		return mUsedMemory;
	}

	public MemorySource getMemorySource() {
		return mMemorySource;
	}

  public boolean isShouldShowBuyNow() {
    return mShouldShowBuyNow;
  }

  public int getStorageTypeImgResourceId() {
    return mStorageTypeImgResourceId;
  }

  public int getProgressVal() {
    return mProgressVal;
  }

}
