/*
 * Supplies the not-signed-in placeholder content for one cloud source: a title, description and
 * login label from string resources plus an empty-state drawable, which CloudFragment puts into
 * its placeholder view.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class BoxFragment extends CloudFragment {

	/**
	 * Creates the fragment with the source's integer value stored under the "memorySource"
	 * argument key.
	 */
	public static ListFragment newInstance(MemorySource memorySource) {
		ListFragment fragment = new BoxFragment();
		Bundle args = new Bundle();
		args.putInt("memorySource", memorySource.getValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.box_not_authenticated);
	}

	@Override
	protected int getImageResId() {
		return R.drawable.emptystate_box;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.box_not_authenticated_desc);
	}

	@Override
	protected String getButtonText() {
		return getResources().getString(R.string.box_login);
	}

}
