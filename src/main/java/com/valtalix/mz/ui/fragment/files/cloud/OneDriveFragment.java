/*
 * Gives CloudFragment the string resources and empty-state drawable shown for one cloud source
 * while it is not signed in.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class OneDriveFragment extends CloudFragment {

	/**
	 * Returns a new fragment whose arguments hold the source's integer value under the
	 * "memorySource" key.
	 */
	public static ListFragment newInstance(MemorySource memorySource) {
		ListFragment fragment = new OneDriveFragment();
		Bundle args = new Bundle();
		args.putInt("memorySource", memorySource.getValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.one_drive_not_authenticated);
	}

	@Override
	protected int getImageResId() {
		return R.drawable.emptystate_onedrive;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.one_drive_not_authenticated_desc);
	}

	@Override
	protected String getButtonText() {
		return getResources().getString(R.string.one_drive_login);
	}

}
