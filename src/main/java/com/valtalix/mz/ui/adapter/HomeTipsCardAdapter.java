/*
 * Contract for supplying card views by position, with a shared base elevation.
 */
package com.valtalix.mz.ui.adapter;

import androidx.cardview.widget.CardView;

public interface HomeTipsCardAdapter {

    int MAX_ELEVATION_FACTOR = 3;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
