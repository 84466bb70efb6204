package com.valtalix.mz.appui.view;

import androidx.recyclerview.widget.RecyclerView;

public class SectionedHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Passes a null item view to RecyclerView.ViewHolder.
     */
    protected SectionedHeaderViewHolder(){
        super(null);
    }
}
