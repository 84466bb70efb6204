package com.valtalix.mz.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;

/**
 * Base for tip card fragments that hand their card view to the host.
 */
public abstract class TipsCardAbstractFragment extends Fragment {
    protected CardView mCardView;

    public CardView getCardView() {
        return mCardView;
    }
}
