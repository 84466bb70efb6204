/*
 * Abstract base for music library row holders: it keeps the row's item view and leaves onClick for
 * subclasses to implement.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder of a row's item view.
 */
public abstract class MusicLibraryListAdapter$MusicLibListItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    protected MusicLibraryListAdapter$MusicLibListItemViewHolder(View itemView) {
        super(itemView);
    }
}
