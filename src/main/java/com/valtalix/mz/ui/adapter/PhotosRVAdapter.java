/*
 * Shows photo cells for one group of SelectableItem entries. Each thumbnail is loaded with Picasso
 * over a file-type icon, and selection is kept as a flag on each item. setItems must be called
 * before any rows appear; it supplies the items, whether checkboxes show, and the groupId that
 * every click reports. Outside selection mode a long press marks the item; in selection mode a tap
 * flips the item's flag. In both cases the listener is told afterwards.
 */
package com.valtalix.mz.ui.adapter;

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

import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.ui.fragments.PhotoTimelineCollapsedFragment.SelectableItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotosRVAdapter extends RecyclerView.Adapter<PhotosRVAdapter.ViewHolder>
{
    private boolean selectionMode = false;
    private OnPhotoClickListener listener;
    private Context context;
    private SparseBooleanArray selectedPositions;
    private int groupId;

    List<SelectableItem> photos;

    public PhotosRVAdapter(Context context, OnPhotoClickListener listener)
    {
        this.listener = listener;
        this.context = context;
        selectedPositions = new SparseBooleanArray();
    }

    public void setItems(List<SelectableItem> photos, boolean selectionMode, int groupId)
    {
        this.photos = photos;
        this.selectionMode = selectionMode;
        this.groupId = groupId;
        // Rebinds every row so that checkboxes and images follow the new list and mode.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        SelectableItem photo = photos.get(position);
        if (selectionMode)
        {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.cbSelect.setChecked(photo.isSelected());
        } else
        {
            holder.cbSelect.setVisibility(View.GONE);
        }

        // Rows are recycled, so any load still pending for this ImageView is cancelled first.
        // Without this, an earlier photo could land in this cell.
        Picasso.with(context).cancelRequest(holder.imgFile);
        // Until a load succeeds, the cell shows the file-type icon in place of the thumbnail.
        holder.imgFile.setVisibility(View.INVISIBLE);
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(photo.getMedia()));

        // Files with a size of 0 or less are never loaded and keep showing the icon.
        if (photo.getMedia().getSize() > 0)
        {
            // fit() sizes the image to the view and centerCrop() fills it. The callback swaps to
            // the thumbnail on success and keeps the icon on error.
            Picasso.with(context).load(StorageManager.getInstance().getFileUri(photo.getMedia())).fit().centerCrop().priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone").into(holder.imgFile, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError()
                {
                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // Returns zero until setItems supplies a list.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the flag on every item; before setItems the count is 0, so nothing happens. Rows
     * already on screen show the new flags only when they are next bound.
     */
    public void selectAll(boolean select)
    {
        int count = getItemCount();
        for (int i = 0; i < count; i++)
        {
            photos.get(i).setSelected(select);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {

        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox itself ignores taps so that they reach the row's click listener.
            cbSelect.setClickable(false);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // The layout position indexes photos directly. The flag flipped here shows in the
            // checkbox only once the row is bound again.
            int position = getLayoutPosition();
            SelectableItem file = photos.get(position);
            if (selectionMode)
            {
                file.setSelected(!file.isSelected());
            }
            listener.onItemClick(file.getMedia(), position, groupId);
        }

        @Override
        public boolean onLongClick(View view)
        {
            // While already selecting, returning false leaves the long press unconsumed.
            if (selectionMode)
            {
                return false;
            }

            int position = getLayoutPosition();
            SelectableItem file = photos.get(position);
            // The item is marked selected, and returning true consumes the press.
            file.setSelected(true);
            listener.onItemLongClick(file.getMedia(), position, groupId);
            return true;
        }
    }

    private int getLayoutResId()
    {
        return R.layout.item_photo_cell;
    }

    public interface OnPhotoClickListener
    {
        void onItemClick(FileMetaData file, int position, int groupId);

        void onItemLongClick(FileMetaData file, int position, int groupId);
    }
}
