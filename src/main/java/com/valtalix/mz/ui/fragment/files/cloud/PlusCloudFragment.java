/*
 * Fills CloudFragment's sign-in placeholder for one cloud source with its own title, description,
 * button label and empty-state drawable.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class PlusCloudFragment extends CloudFragment {

	/**
	 * Returns a new fragment whose arguments carry the source's integer value under the
	 * "memorySource" key.
	 */
	public static ListFragment newInstance(MemorySource memorySource) {
		ListFragment fragment = new PlusCloudFragment();
		Bundle args = new Bundle();
		args.putInt("memorySource", memorySource.getValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.sandisk_cloud_not_authenticated);
	}

	@Override
	protected int getImageResId() {
		return R.drawable.emptystate_pluscloud;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.sandisk_cloud_not_authenticated_desc);
	}

	@Override
	protected String getButtonText() {
		return getResources().getString(R.string.sandisk_cloud_login);
	}

}
