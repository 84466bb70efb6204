package com.valtalix.mz.ui.adapter;

import android.support.v7.widget.CardView;

public interface HomeTipsCardAdapter {

    int MAX_ELEVATION_FACTOR = 3;

    /**
     * Base elevation for the cards; MAX_ELEVATION_FACTOR is the multiplier kept beside it.
     */
    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
