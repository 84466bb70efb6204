/*
 * Supplies the not-signed-in placeholder text, login label and empty-state drawable for one cloud
 * source; CloudFragment shows them until the source is mounted.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class DropboxFragment extends CloudFragment {

	/**
	 * Builds the fragment and passes the source's integer value under the "memorySource" argument
	 * key.
	 */
	public static ListFragment newInstance(MemorySource memorySource) {
		ListFragment fragment = new DropboxFragment();
		Bundle args = new Bundle();
		args.putInt("memorySource", memorySource.getValue());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String getTitle() {
		return getResources().getString(R.string.dropbox_not_authenticated);
	}

	@Override
	protected int getImageResId() {
		return R.drawable.emptystate_dropbox;
	}

	@Override
	protected String getDescription() {
		return getResources().getString(R.string.dropbox_not_authenticated_desc);
	}

	@Override
	protected String getButtonText() {
		return getResources().getString(R.string.dropbox_login);
	}

}
