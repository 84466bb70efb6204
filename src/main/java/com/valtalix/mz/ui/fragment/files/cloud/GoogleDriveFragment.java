/*
 * Provides the placeholder title, description, login label and empty-state image for one cloud
 * source, and keeps the most recently created instance in a static field so other code can reach
 * it through getInstance.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class GoogleDriveFragment extends CloudFragment {

	/**
	 * Replaced on each newInstance call; getInstance returns null until the first call.
	 */
	private static ListFragment fragment;

	public static ListFragment newInstance(MemorySource memorySource) {
		fragment = new GoogleDriveFragment();
		Bundle args = new Bundle();
		args.putInt("memorySource", memorySource.getValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.google_drive_not_authenticated);
	}

	@Override
	protected int getImageResId() {
		return R.drawable.emptystate_googledrive;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.google_drive_not_authenticated_desc);
	}

	@Override
	protected String getButtonText() {
		return getResources().getString(R.string.google_drive_login);
	}

	public static ListFragment getInstance(){
		return fragment;
	}
}
