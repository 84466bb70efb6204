/*
 * Lists music libraries as rows showing a name and an item count, read from the libraries list by
 * position. Each view holder handles clicks on its own row and forwards the clicked view, the
 * adapter position and the library at that position to the listener.
 */
package com.valtalix.mz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.MusicLibraryItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class MusicLibraryListAdapter extends RecyclerView.Adapter<MusicLibraryListAdapter.MusicLibListItemViewHolder> {

    public interface OnLibrarySelectedListener {
        void onLibrarySelected(View view, int position, MusicLibraryItem musicLibrary);
    }
    OnLibrarySelectedListener listener;
    private MusicLibListItemViewHolder lastHolder;
    private List<MusicLibraryItem> libraries;


    @NonNull
    @Override
    public MusicLibListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_row_music_library, parent, false);
        // Replaces the inflated layout params, so each row spans the list's full width and takes
        // only the height of its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        lastHolder = new MusicLibListItemViewHolder(view);
        return lastHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicLibListItemViewHolder holder, final int position) {

        MusicLibraryItem musicLibrary = libraries.get(position);
        holder.mLibName.setText(musicLibrary.getLibName());
        // A row with a null counter shows an empty count.
        if(musicLibrary.getCursor() != null)
            holder.mCount.setText(String.valueOf(musicLibrary.getCursor().getCount()));
        else
            holder.mCount.setText("");
    }

    @Override
    public int getItemCount() {
        return libraries.size();
    }

    public class MusicLibListItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @BindView(R.id.textViewName)
        TextViewCustomFont mLibName;
        @BindView(R.id.textViewCount)
        TextViewCustomFont mCount;

        public MusicLibListItemViewHolder(View v) {
            super(v);
            // The click listener sits on the whole row view, so a tap anywhere in the row counts.
            v.setOnClickListener(this);
            ButterKnife.bind(this, v);
        }

        @Override
        public void onClick(View view) {
            // The adapter position is read once and is NO_POSITION while a change is pending,
            // in which case the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // view here is the tapped row itself, and position is the value checked just above.
            listener.onLibrarySelected(view, position, libraries.get(position));
        }
    }

}
