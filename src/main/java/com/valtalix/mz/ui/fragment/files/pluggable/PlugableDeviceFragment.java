package com.valtalix.mz.ui.fragment.files.pluggable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.ui.fragment.files.FilesFragment;
import com.valtalix.mz.ui.uiutils.BrowserUtilities;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Base for files screens backed by removable storage: before delegating to FilesFragment it builds
 * the view shown while the source is unmounted, filling its text and image from the four abstract
 * getters.
 */
public abstract class PlugableDeviceFragment extends FilesFragment {
    View emptyView;

    protected abstract String getTitle();

    protected abstract int getImageResId();

    protected abstract String getDescription();

    protected abstract String getBuyButtonText();

    public abstract void onCheckAgain();

    public abstract void onBuy();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root params are dropped; FilesFragment receives
        // it through setUnmountedView rather than as part of the returned tree.
        emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_state_pluggable, null);

        PluggableEmptyView pluggableEmptyView = new PluggableEmptyView();
        // Binding to a separate holder keeps these views and click handlers off the fragment's own
        // fields; a missing id throws here during view creation.
        ButterKnife.bind(pluggableEmptyView, emptyView);

        pluggableEmptyView.tvPluggableDeviceNotDetected.setText(getTitle());
        pluggableEmptyView.tvPluggableDeviceEmptyDesc.setText(getDescription());
        pluggableEmptyView.tvPluggableDeviceBuyNow.setText(getBuyButtonText());
        pluggableEmptyView.imgPluggableDeviceEmpty.setImageResource(getImageResId());

        // Must run before super.onCreateView so the parent has the empty view when it builds its
        // own layout.
        setUnmountedView(emptyView);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inner (non-static) class so the click handlers can reach the fragment's operation list,
     * memory source and activity.
     */
    public class PluggableEmptyView {
        @BindView(R.id.tv_pluggable_device_not_detected)
        TextViewCustomFont tvPluggableDeviceNotDetected;
        @BindView(R.id.tv_pluggable_device_empty_desc)
        TextViewCustomFont tvPluggableDeviceEmptyDesc;
        @BindView(R.id.tv_pluggable_device_check_again)
        TextViewCustomFont tvPluggableDeviceCheckAgain;
        @BindView(R.id.tv_pluggable_device_buy_now)
        TextViewCustomFont tvPluggableDeviceBuyNow;
        @BindView(R.id.img_pluggable_device_empty)
        ImageView imgPluggableDeviceEmpty;

        /**
         * Asks DataManager to mount the root matching this fragment's memory source; the returned
         * id is kept so the result event can be matched to this request.
         */
        @OnClick(R.id.tv_pluggable_device_check_again)
        public void onCheckAgainClicked(View view) {
            DataManager dataManager = DataManager.getInstance();

            mOperationIdList.add(dataManager.mount(getActivity(),
                    dataManager.getRootForMemorySource(dataManager.listAllRoots(), mMemorySource)));
        }

        @OnClick(R.id.tv_pluggable_device_buy_now)
        public void onBuyNowClicked(View view) {
            BrowserUtilities.openBrowserToBuy(getActivity(), getMemorySource());
        }
    }
}
