/*
 * Shows a sign-in placeholder for a cloud file source and drives the login that mounts it.
 * onCreateView fills the placeholder from four subclass hooks and hands it to the superclass
 * before that builds the rest of the view. A login tap asks DataManager to mount the source's
 * root, keeps the operation id BusCallback returns and marks a sign-in as pending. onResume
 * reports the return from the sign-in screen, and each matching MountedSourceEvent refreshes the
 * list.
 */
package com.valtalix.mz.ui.fragment.files.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.ui.fragment.files.FilesFragment;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CloudFragment extends FilesFragment {

	private View mUnmountedView;
	/** True from a login tap until the list is back from the sign-in page. */
	private boolean mAwaitingSignIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mUnmountedView = getLayoutInflater().inflate(R.layout.empty_state_cloud, null);
		final CloudEmptyView cloudEmptyView = new CloudEmptyView();
		ButterKnife.bind(cloudEmptyView, mUnmountedView);
		cloudEmptyView.tvCloudNotAuthenticated.setText(getTitle());
		cloudEmptyView.tvCloudEmptyDesc.setText(getDescription());
		cloudEmptyView.tvCloudLogin.setText(getButtonText());
		cloudEmptyView.imgCloudNotAuthenticated.setImageResource(getImageResId());
		cloudEmptyView.tvCloudLogin.setOnClickListener(new LoginOnClickListener());
		setUnmountedView(mUnmountedView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onMessageEvent(MountedSourceEvent event) {
		// Refreshes when the event is for this fragment's own source or carries an id this
		// fragment requested; the id is then dropped so one mount result is handled once.
		if (getMemorySource() == event.getMemorySource() || mOperationIdList.contains(event.getId())) {
			refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
			mOperationIdList.remove(event.getId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared on every resume, so DataManager hears of the return from sign-in
		// only on the first resume after a login tap.
		if (mAwaitingSignIn) DataManager.getInstance().onSignInScreenResumed(mMemorySource);
		mAwaitingSignIn = false;
	}

	private class LoginOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			DataManager dataManager = DataManager.getInstance();
			// Set before the mount starts so that the resume after the sign-in screen closes sees
			// it.
			mAwaitingSignIn = true;
			// The mount targets the root that DataManager matches to this fragment's source among
			// all roots.
			mOperationIdList
					.add(BusCallback.request(cb -> dataManager.mount(getActivity(), dataManager.getRootForMemorySource(dataManager.listAllRoots(), mMemorySource), mMemorySource, cb)));
		}
	}

	protected abstract String getTitle();

	protected abstract int getImageResId();

	protected abstract String getDescription();

	protected abstract String getButtonText();

	public class CloudEmptyView {
		/**
		 * Left package-private because ButterKnife's binding code assigns these fields directly.
		 */
		@BindView(R.id.tv_cloud_not_authenticated) TextViewCustomFont tvCloudNotAuthenticated;
		@BindView(R.id.tv_cloud_empty_desc) TextViewCustomFont tvCloudEmptyDesc;
		@BindView(R.id.tv_cloud_login) TextViewCustomFont tvCloudLogin;
		@BindView(R.id.img_cloud_not_authenticated) ImageView imgCloudNotAuthenticated;
	}

}
