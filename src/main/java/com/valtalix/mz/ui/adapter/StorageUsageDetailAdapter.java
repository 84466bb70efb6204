/*
 * Shows one row per backup-info entry for a single storage location, each with a file-type icon, a
 * name and used-space text, and reports taps on a row to a listener with that location and the
 * row's file type. Rows stay in a loading state, with a spinning indicator instead of the size
 * text, until data is marked loaded by the constructor flag or by setItems. onBindViewHolder hands
 * binding to bindItemViewHolder, which also restyles rows by file type. The context must be a
 * StorageUsageDetailActivity because the loading indicator calls cast it.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.model.BackupInfo;
import com.valtalix.mz.ui.activity.StorageUsageDetailActivity;
import com.valtalix.mz.ui.utils.FileTypeResources;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;
import java.util.Locale;

public class StorageUsageDetailAdapter extends RecyclerView.Adapter<StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder> {

    /**
     * Backing list that getItemCount, binding and clicks all index into, so it must not be null.
     */
    private List<BackupInfo> items;
    private Context context;
    private FileTypeClickListener listener;
    private MemorySource storageLocation;
    /**
     * While false every row shows the loading indicator; setItems switches it to true.
     */
    private boolean dataLoaded = false;

    public StorageUsageDetailAdapter(Context context, List<BackupInfo> items, MemorySource location, boolean dataLoaded, FileTypeClickListener listener) {
        this.items = items;
        this.context = context;
        this.storageLocation = location;
        this.dataLoaded = dataLoaded;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row in the loaded state, even when the new list is
     * empty.
     */
    public void setItems(List<BackupInfo> detailItems) {
        items = detailItems;
        dataLoaded = true;
        notifyDataSetChanged();
    }

    @Override
    public StorageUsageDetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public StorageUsageDetailItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it gets explicit layout params here to span the
        // list's width and wrap its height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_usage_memory_source_file_info, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new StorageUsageDetailItemViewHolder(view);
    }

    public void bindItemViewHolder(StorageUsageDetailItemViewHolder holder, final int position) {
        BackupInfo item = items.get(position);
        // Only these four types get the raised, clickable box with an arrow; the else branch
        // resets the elevation and separator so a recycled view does not keep them.
        if (item.getFileType() == FileType.IMAGE || item.getFileType() == FileType.AUDIO || item.getFileType() == FileType.VIDEO || item.getFileType() == FileType.DOCUMENTS) {
            ViewCompat.setElevation(holder.parentLayoutId, 10);
            holder.parentLayoutId.setBackgroundResource(R.drawable.storage_detail_clickable_box);
            holder.ivArrow.setImageResource(R.drawable.right);
            holder.viewSeparator.setVisibility(View.GONE);
        } else {
            ViewCompat.setElevation(holder.parentLayoutId, 0);
            holder.viewSeparator.setVisibility(View.VISIBLE);
            holder.parentLayoutId.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.ivArrow.setImageResource(0);
        }
        // Both branches set the spinner and size visibility explicitly, so a recycled row never
        // shows a stale mix of the two.
        if (dataLoaded) {
            LoadingIndicator.getInstance().stopLoading(holder.imgLoadingStorageDetails, (StorageUsageDetailActivity) context);
            holder.tvTotalSpace.setVisibility(View.VISIBLE);
            holder.imgLoadingStorageDetails.setVisibility(View.INVISIBLE);
            // On internal or SD card storage the MISC row shows only the formatted size. Every
            // other row shows the count, then the str_files text, a comma and the formatted size,
            // so a count of 12 starts the text with 12 and a space.
            if ((MemorySource.INTERNAL.equals(storageLocation) || MemorySource.SDCARD.equals(storageLocation))
                    && FileType.MISC.equals(item.getFileType())) {
                holder.tvTotalSpace.setText(String.format(Locale.getDefault(),
                        "%s", Formatter.formatFileSize(context, item.getTotalSize())));
            } else {
                holder.tvTotalSpace.setText(String.format(Locale.getDefault(),
                        "%d " + context.getResources().getString(R.string.str_files) + ", %s",
                        item.getFileCount(),
                        Formatter.formatFileSize(context, item.getTotalSize())));
            }
        } else {
            LoadingIndicator.getInstance().startLoading(holder.imgLoadingStorageDetails, (StorageUsageDetailActivity) context);
            holder.imgLoadingStorageDetails.setVisibility(View.VISIBLE);
            holder.tvTotalSpace.setVisibility(View.GONE);

        }
        // Name and icon both come from FileTypeResources by file type, so every FileType in the
        // list needs entries there.
        String fileTypeName = context.getResources().getString(FileTypeResources.getNameResId(item.getFileType()));
        holder.fileTypeImage.setImageResource(FileTypeResources.getIconResId(item.getFileType()));
        holder.tvFileTypeName.setText(fileTypeName);
        // The separator is hidden for APPS as well.
        if (item.getFileType() == FileType.APPS)
            holder.viewSeparator.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StorageUsageDetailItemViewHolder storageUsageDetailItemViewHolder, int i) {
        bindItemViewHolder(storageUsageDetailItemViewHolder, i);
    }

    class StorageUsageDetailItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.img_file_type)
        ImageView fileTypeImage;

        @BindView(R.id.tv_file_type_name)
        TextViewCustomFont tvFileTypeName;

        @BindView(R.id.tv_file_type_used_space)
        TextViewCustomFont tvTotalSpace;

        @BindView(R.id.view_separator)
        View viewSeparator;

        @BindView(R.id.img_loading_storage_details)
        ImageView imgLoadingStorageDetails;

        @BindView(R.id.rl_storage_usage_detail)
        RelativeLayout parentLayoutId;

        @BindView(R.id.img_arrow)
        ImageView ivArrow;

        StorageUsageDetailItemViewHolder(View view) {
            super(view);
            // The whole row is the click target, so a tap anywhere on it reaches onClick.
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while a change is pending; such clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Reports the location this adapter was built with, not a per-item one, together with
            // the tapped row's file type.
            listener.onFileTypeClicked(storageLocation, items.get(position).getFileType());
        }
    }

    /**
     * Called for every tap with a valid position, including rows of types styled without the
     * arrow.
     */
    public interface FileTypeClickListener {
        void onFileTypeClicked(MemorySource location, FileType type);
    }
}
