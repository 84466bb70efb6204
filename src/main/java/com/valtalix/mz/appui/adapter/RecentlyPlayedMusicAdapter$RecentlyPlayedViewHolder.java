/*
 * Declares the recently played row holder as a RecyclerView.ViewHolder with no fields of its own.
 */
package com.valtalix.mz.appui.adapter;

import androidx.recyclerview.widget.RecyclerView;

class RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder extends RecyclerView.ViewHolder {    protected RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder(){super(null);}
}
