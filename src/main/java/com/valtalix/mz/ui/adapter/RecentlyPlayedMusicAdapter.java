/*
 * Lists recently played music items, each a MediaData shown as album name, title and a drawable
 * image. Each row is inflated from list_item_row_music_recently_played, bound through ButterKnife
 * in the holder's constructor, and filled from the MediaData at its position. No click handling is
 * attached to the rows.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.MediaData;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class RecentlyPlayedMusicAdapter extends RecyclerView.Adapter
{

    /**
     * A raw List. Each element is cast to MediaData on bind, so any other element type fails there
     * with a ClassCastException.
     */
    private List musicItems;
    private Context context;
    /**
     * Overwritten on every onCreateViewHolder, so it holds the last holder created, not the holder
     * of any particular position.
     */
    private RecentlyPlayedViewHolder currentHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((RecentlyPlayedViewHolder) holder, position);
    }


    public RecentlyPlayedViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // Uses the parent view's context to inflate the row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_row_music_recently_played, parent, false);

        currentHolder = new RecentlyPlayedViewHolder(itemView);

        return currentHolder;
    }

    public void bindViewHolder(RecentlyPlayedViewHolder holder, int position)
    {
        MediaData selectedMusicPlayedItem = ((MediaData) musicItems.get(position));

        // Bind the values to the views
        holder.albumName.setText(selectedMusicPlayedItem.getAlbumName());
        holder.titleName.setText(selectedMusicPlayedItem.getTitleName());
        // getResDrawable is passed to setImageResource as a drawable resource id, so it must name
        // an existing drawable.
        holder.imageViewAlbum.setImageResource(selectedMusicPlayedItem.getResDrawable());

    }

    @Override
    public int getItemCount()
    {
        // Like the photos adapter, a list not yet given reads as empty.
        return musicItems != null ? musicItems.size() : 0;
    }

    /*
    *   ViewHolder Class
    * */
    class RecentlyPlayedViewHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.imageViewAlbum) ImageView imageViewAlbum;
        @BindView(R.id.textViewTitle) TextViewCustomFont titleName;
        @BindView(R.id.textViewAlbum) TextViewCustomFont albumName;
        /**
         * optionsMore is bound but gets no listener in this class.
         */
        @BindView(R.id.viewOptionsMore) ImageView optionsMore;

        public RecentlyPlayedViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
