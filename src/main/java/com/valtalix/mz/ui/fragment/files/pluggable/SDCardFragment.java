/*
 * Fills the pluggable-device placeholder with SD-card text and image, all read from app resources.
 * A new instance carries its memory source as an int argument.
 */
package com.valtalix.mz.ui.fragment.files.pluggable;

import android.os.Bundle;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.files.ListFragment;

public class SDCardFragment extends PlugableDeviceFragment {

    public static ListFragment newInstance(MemorySource memorySource) {
        SDCardFragment sdCardFragment = new SDCardFragment();
        Bundle bundle = new Bundle();
        // The enum is stored by its int value under "memorySource", so it must be mapped back
        // through the same value when arguments are read.
        bundle.putInt("memorySource", memorySource.getValue());
        sdCardFragment.setArguments(bundle);
        return sdCardFragment;
    }

    @Override
    protected String getTitle() {
        // getResources requires the fragment to be attached, which holds during onCreateView where
        // the getters are called.
        return getResources().getString(R.string.sd_card_not_detected);
    }

    @Override
    protected int getImageResId() {
        return R.drawable.emptystate_sd;
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.sd_empty_desc);
    }

    @Override
    protected String getBuyButtonText() {
        return getResources().getString(R.string.buy_sd_card);
    }

    @Override
    public void onCheckAgain() {
        isSourceMounted();
    }

    @Override
    public void onBuy() {

    }
}
