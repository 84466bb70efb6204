/*
 * Supplies the title, image, description and buy-button text that the base fragment requests
 * through these overrides, for the FENNEDEX memory source. It also lets the user retry by queuing
 * a mount of the FENNEDEX root, and reports whether that root is mounted.
 */
package com.valtalix.mz.ui.fragment.files.pluggable;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class FenneDexFragment extends PlugableDeviceFragment {

    /**
     * Stores the given source's integer value under the key "memorySource". The caller picks the
     * source, so it need not be FENNEDEX.
     */
    public static ListFragment newInstance(MemorySource memorySource) {
        ListFragment fragment = new FenneDexFragment();
        Bundle args = new Bundle();
        args.putInt("memorySource", memorySource.getValue());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected String getTitle() {
        return getResources().getString(R.string.dd_not_detected);
    }

    @Override
    protected int getImageResId() {
        return R.drawable.emptystate_dd;
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.dd_empty_desc);
    }

    @Override
    protected String getBuyButtonText() {
        return getResources().getString(R.string.dd_buy_now);
    }

    @Override
    public void onCheckAgain() {
        // onCheckAgain queues a mount of the FENNEDEX root found among all roots. The operation
        // id is saved in mOperationIdList so the result can be matched to this request later.
        DataManager dataManager = DataManager.getInstance();
        mOperationIdList.add(BusCallback.request(cb -> dataManager.mount(getActivity(),
                dataManager.getRootForMemorySource(dataManager.listAllRoots(), MemorySource.FENNEDEX), MemorySource.FENNEDEX, cb)));
    }

    @Override
    public void onBuy() {
    }

    /**
     * Looks up the root through the single-argument overload of getRootForMemorySource, unlike
     * onCheckAgain, which searches listAllRoots(). The result goes straight to isMounted.
     */
    public boolean isFenneDexMounted() {
        DataManager dataManager = DataManager.getInstance();
        IFileMetadata fileMetadata = dataManager.getRootForMemorySource(MemorySource.FENNEDEX);
        return dataManager.isMounted(fileMetadata);
    }
}
