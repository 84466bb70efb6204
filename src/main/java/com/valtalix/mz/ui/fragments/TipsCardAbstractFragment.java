/*
 * Base for tip-card fragments: subclasses assign mCardView, which getCardView returns, or null
 * until assigned.
 */
package com.valtalix.mz.ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;

public abstract class TipsCardAbstractFragment extends Fragment {
    protected CardView mCardView;

    public CardView getCardView() {
        return mCardView;
    }
}
