/*
 * Lists storage sources with their name, free and total space and a percent-used bar, in one of
 * two modes picked by which constructor ran. With a HomeFragment.StorageUsageItem list, header
 * items become one of two add-cloud rows, and other items become source rows that show a loading
 * image until their usage is known. With a MemorySourceItem list, every row is a source row. Each
 * method checks whether sources is null to tell the modes apart. Taps on source rows go to the
 * listener of the active mode, and taps on a header's add-cloud row open AddCloudStorageActivity.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.MemoryInfo;

import app.util.LoadingAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.AddCloudStorageActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.fragments.HomeFragment;
import com.valtalix.mz.appui.widget.StorageCustomProgressBar;
import com.valtalix.mz.ui.model.MemorySourceItem;

import java.util.List;

public class StorageUsageMemorySourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the MemoryInfo of a tapped, non-disabled source row in the item-list mode.
     */
    public interface OnSourceClickListener {
        void onSourceClick(MemoryInfo memoryInfo);
    }

    /** The middle generation's storage usage screen taps a source row through this. */
    public interface StorageItemOnClickListener {
        void getStorageMemorySource(MemorySourceItem memorySourceItem);
    }

    private List<HomeFragment.StorageUsageItem> items;
    private OnSourceClickListener listener;
    private Context context;
    /** The rows of the storage usage screen, one per source, when it made this adapter. */
    private List<MemorySourceItem> sources;
    private StorageItemOnClickListener sourceListener;

    /**
     * Item-list mode: sources stays null, so items drives counting, view types and binding.
     */
    public StorageUsageMemorySourceAdapter(Context context, List<HomeFragment.StorageUsageItem> items, OnSourceClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Source-list mode: items stays null, so every row is a source row bound from sources.
     */
    public StorageUsageMemorySourceAdapter(Context context, List<MemorySourceItem> sources, StorageItemOnClickListener listener) {
        this.sources = sources;
        this.sourceListener = listener;
        this.context = context;
    }

    // Rounds the number in a "<number> <unit>" string to one decimal place.
    private String formatStorageValue(String value) {
        String[] values = value.split(" ");
        if (values.length == 2) {
            // For "12.345 GB", 12.345 times 10 is 123.45, Math.round gives 123, and dividing by
            // 10.0 gives 12.3, so the result is "12.3 GB". Text that does not split into exactly
            // two space-separated parts comes back unchanged, and a first part that is not a
            // number makes Double.valueOf throw.
            double number = Math.round(Double.valueOf(values[0]) * 10) / 10.0;
            value = String.valueOf(number) + " " + values[1];
        }
        return value;
    }

    @Override
    public int getItemCount() {
        return sources != null ? sources.size() : items.size();
    }

    // Cloud-add entries use one of two layouts depending on their position.
    @Override
    public int getItemViewType(int position) {
        if (sources != null) {
            return 1;
        }
        // A header at an even position gets type 2 (add_cloud_storage) and one at an odd position
        // gets type 0 (add_cloud_storage_itrem), so a header at position 0 gives 2 and one at
        // position 3 gives 0; non-header items always get type 1.
        if (items.get(position).isHeader()) {
            if ((position % 2) == 0) {
                return 2;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    /**
     * Only replaces the list and does not notify, so the caller must call a notify method for rows
     * to change; in source-list mode the new list is never read.
     */
    public void setItems(List items) {
        this.items = items;
    }

    class StorageUsageItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_storage_type)
        TextView tvStorageType;
        @BindView(R.id.tv_item_available_val)
        TextView tvAvailableSpace;
        @BindView(R.id.tv_item_total_val)
        TextView tvTotalSpace;

        @BindView(R.id.storage_progressBar)
        StorageCustomProgressBar storage_progressBar;
        @BindView(R.id.img_loading_video)
        ImageView imgLoading;
        @BindView(R.id.textviewslash)
        TextView textviewslash;

        StorageUsageItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A 0 to 100 range lets the used percent be passed straight to updateProgress.
            storage_progressBar.setMax(100);
        }

        @OnClick(R.id.widget_cv_item_storage_usage)
        void onClick() {
            if (sources != null) {
                sourceListener.getStorageMemorySource(sources.get(getLayoutPosition()));
                return;
            }
            HomeFragment.StorageUsageItem item = items.get(getLayoutPosition());
            // Header items and sources marked disabled ignore the tap.
            if (!item.isHeader()) {
                MemoryInfo memoryInfo = item.getMemoryInfo();
                if (!memoryInfo.isDisabled()) {
                    listener.onSourceClick(memoryInfo);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        if (sources != null) {
            bindSource((StorageUsageItemViewHolder) recyclerViewHolder, sources.get(position));
            return;
        }
        HomeFragment.StorageUsageItem item = items.get(position);
        if (!item.isHeader()) {
            MemoryInfo memoryInfo = item.getMemoryInfo();
            StorageUsageItemViewHolder viewHolder = (StorageUsageItemViewHolder) recyclerViewHolder;
            if (memoryInfo != null) {
                // A name resource id of 0 leaves whatever name text the row already had.
                if (memoryInfo.getNameResId() != 0) {
                    viewHolder.tvStorageType.setText(context.getResources().getString(memoryInfo.getNameResId()));
                }
                // A null usage means the source's size is not known yet, so the values are hidden
                // with INVISIBLE, keeping the row's height, and the loading animation runs on
                // imgLoading. Once usage exists, the animation stops and the values are shown.
                // Both animator calls cast context to DrawerActivity, so this mode needs that
                // activity.
                if (memoryInfo.getUsage() == null) {
                    viewHolder.storage_progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.tvAvailableSpace.setVisibility(View.INVISIBLE);
                    viewHolder.tvTotalSpace.setVisibility(View.INVISIBLE);
                    viewHolder.textviewslash.setVisibility(View.INVISIBLE);
                    LoadingAnimator.getInstance().startLoading(viewHolder.imgLoading, (DrawerActivity) context);

                } else {
                    LoadingAnimator.getInstance().stopLoading(viewHolder.imgLoading, (DrawerActivity) context);
                    viewHolder.imgLoading.setVisibility(View.INVISIBLE);
                    viewHolder.storage_progressBar.setVisibility(View.VISIBLE);
                    viewHolder.tvAvailableSpace.setVisibility(View.VISIBLE);
                    viewHolder.tvTotalSpace.setVisibility(View.VISIBLE);
                    viewHolder.textviewslash.setVisibility(View.VISIBLE);

                    viewHolder.tvAvailableSpace.setText(formatStorageValue(memoryInfo.getAvailableSpace()));
                    viewHolder.tvTotalSpace.setText(formatStorageValue(memoryInfo.getTotalSpace()));
                    viewHolder.storage_progressBar.updateProgress(memoryInfo.getUsedPercent(), memoryInfo.getUsedPercent() + "%");
                }
            }
        }
    }

    /** A source's row: its name, and its free and total space unless it is one to buy. */
    private void bindSource(StorageUsageItemViewHolder viewHolder, MemorySourceItem source) {
        viewHolder.tvStorageType.setText(context.getResources().getString(source.getStorageTypeStringResourceId()));
        viewHolder.imgLoading.setVisibility(View.INVISIBLE);
        // INVISIBLE instead of GONE keeps the row's layout the same size for buy-now sources.
        int shown = source.isShouldShowBuyNow() ? View.INVISIBLE : View.VISIBLE;
        viewHolder.storage_progressBar.setVisibility(shown);
        viewHolder.tvAvailableSpace.setVisibility(shown);
        viewHolder.tvTotalSpace.setVisibility(shown);
        viewHolder.textviewslash.setVisibility(shown);
        if (!source.isShouldShowBuyNow()) {
            viewHolder.tvAvailableSpace.setText(source.getAvailableMemory());
            viewHolder.tvTotalSpace.setText(source.getTotalMemory());
            viewHolder.storage_progressBar.updateProgress(source.getProgressVal(), source.getProgressVal() + "%");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Only types 0, 1 and 2 come from getItemViewType; any other value would leave the holder
        // null.
        switch (itemType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_cloud_storage_itrem, null);
                viewHolder = new StorageCloudAddViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_usage_memory_source, null);
                viewHolder = new StorageUsageItemViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_cloud_storage, null);
                viewHolder = new StorageCloudAddViewHolder(view);
                break;
        }
        return viewHolder;
    }

    class StorageCloudAddViewHolder extends RecyclerView.ViewHolder {

        StorageCloudAddViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.rl_cloud_add)
        void onClick() {
            // This holder is created only for header items in item-list mode, because source-list
            // mode uses type 1 for every row, so items is non-null here.
            HomeFragment.StorageUsageItem item = items.get(getLayoutPosition());
            if (item.isHeader()) {
                Intent intent = new Intent(context, AddCloudStorageActivity.class);
                context.startActivity(intent);
            }
        }
    }
}
