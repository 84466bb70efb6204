/*
 * Shows media items as a grid of photo cells with an optional selection checkbox, and reports taps
 * and long presses to a PhotoItemListener. setData supplies the SelectableMedia list, the
 * selection-mode flag and a total count, and onBindViewHolder reads them to draw each cell,
 * loading a Picasso thumbnail over a file-type icon. The ViewHolder click handlers share that list
 * and flag: in selection mode a tap flips the item's selected flag, while outside it a long press
 * marks the item selected.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.PhotoTimelineCollapsedFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import app.util.FileIconProvider;

import java.util.List;

public class PhotosRVAdapter extends RecyclerView.Adapter<PhotosRVAdapter.ViewHolder> {

    List<PhotoTimelineCollapsedFragment.SelectableMedia> items;
    private PhotoItemListener listener;
    private boolean selectionMode = false;
    private SparseBooleanArray selectedStates;
    private Context context;
    /**
     * Set by setData and passed unchanged with every click event; nothing ties it to items.size().
     */
    private int totalCount;

    public PhotosRVAdapter(Context context, PhotoItemListener listener) {
        this.listener = listener;
        this.context = context;
        this.selectedStates = new SparseBooleanArray();
    }

    private int getItemLayoutId() {
        return R.layout.item_photo_cell;
    }

    @Override
    public int getItemCount() {
        // Before setData the list is null and the grid is empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PhotoTimelineCollapsedFragment.SelectableMedia item = items.get(position);
        if (selectionMode) {
            holder.cbSelect.setVisibility(View.VISIBLE);

            // The checkbox mirrors the item's own selected flag, which taps, long presses and
            // selectAll change.
            holder.cbSelect.setChecked(item.isSelected());
        } else {
            holder.cbSelect.setVisibility(View.GONE);
        }

        // A recycled holder may still have a load pending for its previous item; cancelling it
        // keeps that old result from landing in this cell.
        Picasso.with(context).cancelRequest(holder.imgFile);
        holder.imgFile.setVisibility(View.INVISIBLE);
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);

        // The type icon stays visible as the fallback and is hidden only when the thumbnail load
        // succeeds.
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(item.getMedia()));

        // Files with size 0 or less get no load at all, so they keep showing the icon.
        if (item.getMedia().getSize() > 0)
            Picasso.with(context)
                    .load(StorageManager2.getInstance().getFileUri(item.getMedia()))
                    .fit()
                    .centerCrop()
                    .priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone")
                    .into(holder.imgFile, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                            holder.imgFile.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                            holder.imgFile.setVisibility(View.INVISIBLE);
                        }
                    });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(), parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * The adapter keeps the given list itself, not a copy, and redraws all rows.
     */
    public void setData(List<PhotoTimelineCollapsedFragment.SelectableMedia> items, boolean selectionMode, int totalCount) {
        this.items = items;
        this.selectionMode = selectionMode;
        this.totalCount = totalCount;

        notifyDataSetChanged();
    }

    /**
     * Only the items' flags change here and nothing is redrawn, so the checkboxes show the new
     * state on the next bind. With no list, getItemCount is 0 and the loop does nothing.
     */
    public void selectAll(boolean select) {

        int rowCount = getItemCount();

        for (int i = 0; i < rowCount; i++) {
            items.get(i).setSelected(select);
        }
    }

    public interface PhotoItemListener {
        void onItemClick(FileItem media, int position, int totalCount);

        void onItemLongClick(FileItem media, int position, int totalCount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // A non-clickable checkbox lets the tap reach itemView, whose listener does the
            // toggling.
            cbSelect.setClickable(false);


            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            int position = getLayoutPosition(); // gets item position
            PhotoTimelineCollapsedFragment.SelectableMedia currentItem = items.get(position);

            // Only the model flag is flipped, and the checkbox shows it on the next bind; the
            // listener is told in either mode.
            if (selectionMode)
                currentItem.setSelected(!currentItem.isSelected());
            listener.onItemClick(currentItem.getMedia(), position, totalCount);

        }

        @Override
        public boolean onLongClick(final View view) {
            // Returning false leaves the long press unconsumed, so releasing it can still arrive
            // as a normal click and toggle the item.
            if (selectionMode)
                return false;
            else {
                int position = getLayoutPosition(); // gets item position
                PhotoTimelineCollapsedFragment.SelectableMedia currentItem = items.get(position);
                currentItem.setSelected(true);
                listener.onItemLongClick(currentItem.getMedia(), position, totalCount);
                return true;
            }
        }
    }
}
