/*
 * Shows a list of backup items in a RecyclerView, with one item_restore row per item. The view
 * binding fills the holder's annotated fields when the holder is built. Binding a row reads the
 * item at its position and shows the storage icon, the formatted size and the date. A row click
 * looks the item up again by layout position and passes it, with that index, to the listener given
 * at construction.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.model.BackupItem;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.RestoreListItemViewHolder> {
    /**
     * Package-visible and read by the holder's click handler. setItems replaces it with a new
     * list, which is held by reference.
     */
    List<BackupItem> items;

    private OnItemClickListener listener;

    private Context context;

    public BackupListAdapter(List<BackupItem> items, OnItemClickListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RestoreListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_restore, parent, false);
        return new RestoreListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestoreListItemViewHolder holder, final int position) {
        BackupItem backupItem = items.get(position);
        FileMetaData fileMetaData = backupItem.getFileMetaData();
        holder.imgStorageType.setImageResource(MemorySource.getSourceIcon(fileMetaData));
        String sizeStr = Formatter.formatFileSize(context, backupItem.getSize());
        // The size is padded with a leading space and a trailing comma so it reads in front of the
        // date; a size text S shows as " S, ".
        holder.tvBackupSize.setText(" " + sizeStr + ", ");
        holder.tvBackupDate.setText(
                DateFormatter.getInstance().formatDate(fileMetaData.getDate()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<BackupItem> items) {
        this.items = items;
        // The whole list is redrawn because no finer change is reported.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(BackupItem backupItem, int position);
    }

    public class RestoreListItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @BindView(R.id.imgStorageType)
        ImageView imgStorageType;

        @BindView(R.id.tvBackupSize)
        TextViewCustomFont tvBackupSize;

        @BindView(R.id.tvBackupDate)
        TextViewCustomFont tvBackupDate;

        public RestoreListItemViewHolder(View view) {
            super(view);
            // Binding fills the annotated fields from the row view and must come before any use of
            // them.
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Layout position indexes the current list, so the clicked item must still sit at that
            // index.
            final int index = getLayoutPosition();
            BackupItem backupItem = items.get(index);
            listener.onItemClick(backupItem, index);
        }
    }
}
