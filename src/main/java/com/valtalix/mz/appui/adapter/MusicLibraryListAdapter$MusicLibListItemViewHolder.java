package com.valtalix.mz.appui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder whose constructor passes a null item view to the superclass.
 */
public abstract class MusicLibraryListAdapter$MusicLibListItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    protected MusicLibraryListAdapter$MusicLibListItemViewHolder() {
        super(null);
    }
}
