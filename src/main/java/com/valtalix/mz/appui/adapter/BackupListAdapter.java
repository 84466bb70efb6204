/*
 * Lists backup reports, one row per BackupReport showing its folder's storage icon, total size and
 * date. The adapter reads a plain list that updateItems replaces whole, then rebinds every row. A
 * row tap looks up the report at the tapped position and forwards it to BackupItemListener.
 * RestoreListItemListener turns that tap into a restore request through a default method.
 */
package com.valtalix.mz.appui.adapter;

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
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.DateFormatter;

import album.BackupReport;

import album.FileItem;

import model.StorageLocation;

import java.util.List;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.RestoreListItemViewHolder> {
    /**
     * Package-visible so the view holders can read it. updateItems swaps in the caller's list
     * reference, so later changes to that list show here.
     */
    List<BackupReport> items;
    private BackupItemListener listener;
    private Context context;

    public BackupListAdapter(List<BackupReport> items, BackupItemListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RestoreListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View columnView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restore, parent, false);
        return new RestoreListItemViewHolder(columnView);
    }

    @Override
    public void onBindViewHolder(RestoreListItemViewHolder holder, int position) {
        BackupReport model = items.get(position);
        FileItem item = model.getFolder();
        holder.imgStorageType.setImageResource(StorageLocation.getSourceIcon(item));
        // The leading space and trailing comma surround the size text. Formatter picks the unit
        // from the byte count.
        holder.tvBackupSize.setText(" " + Formatter.formatFileSize(context, model.getTotalSize()) + ", ");
        holder.tvBackupDate.setText(DateFormatter.getInstance().formatIsoSlashDate(item.getDate()));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(List<BackupReport> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface BackupItemListener {
        void onItemClick(BackupReport folder, int position);
    }

    /** The middle backup screen's listener: a tapped backup is offered for restore. */
    public interface RestoreListItemListener extends BackupItemListener {
        void deleteBackup(BackupReport backupModel);

        void restoreFromBackup(BackupReport backupModel);

        @Override
        default void onItemClick(BackupReport folder, int position) {
            restoreFromBackup(folder);
        }
    }

    public class RestoreListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.imgStorageType)
        ImageView imgStorageType;
        @BindView(R.id.tvBackupSize)
        TextViewCustomFont tvBackupSize;
        @BindView(R.id.tvBackupDate)
        TextViewCustomFont tvBackupDate;

        public RestoreListItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int pos = getLayoutPosition();
            // Skips a position of -1 (RecyclerView.NO_POSITION), or one beyond a list that
            // updateItems replaced before the layout caught up.
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            BackupReport folder = items.get(pos);
            listener.onItemClick(folder, pos);
        }
    }
}
