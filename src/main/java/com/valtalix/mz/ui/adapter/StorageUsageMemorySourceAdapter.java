/*
 * Lists storage sources as cards, each with a usage bar plus available and total space, mixed with
 * add-cloud tiles that open AddCloudStorageActivity. getItemViewType picks one of three layouts,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills only the source cards.
 * A card shows a loading indicator until its usage is known. Taps on an enabled source card go to
 * the SourceClickListener, and taps on disabled cards are dropped. The context must be a
 * DrawerActivity because the loading indicator calls cast it.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.activity.AddCloudStorageActivity;
import com.valtalix.mz.ui.activity.DrawerActivity;
import com.valtalix.mz.ui.fragments.HomeFragment;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.StorageCustomProgressBar;

import java.util.List;

public class StorageUsageMemorySourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeFragment.StorageItem> sources;
    private SourceClickListener listener;
    private Context context;

    public StorageUsageMemorySourceAdapter(Context context, List<HomeFragment.StorageItem> sources, SourceClickListener listener) {
        this.sources = sources;
        this.listener = listener;
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void setSources(List sources) {
        this.sources = sources;
    }

    @Override
    public int getItemViewType(int position) {
        // Add-cloud tiles alternate layout by position: an odd position gives type 0 and an even
        // one gives type 2, so position 3 gives 0 and position 4 gives 2. Every source card is
        // type 1.
        if (sources.get(position).isAddCloudItem()) {
            if (position % 2 != 0) {
                return 0;
            } else {
                return 2;
            }

        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        // Types 0 and 2 inflate different layouts but share one holder class.
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_cloud_storage_itrem, null);
                holder = new StorageCloudAddViewHolder(view);
                break;
            }
            case 1: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_storage_usage_memory_source, null);
                holder = new StorageUsageItemViewHolder(view);
                break;
            }
            case 2: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_cloud_storage, null);
                holder = new StorageCloudAddViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeFragment.StorageItem source = sources.get(position);
        // Add-cloud tiles need no data, so they keep the layout as inflated.
        if (source.isAddCloudItem())
            return;

        StorageUsageInfo storageUsageInfo = source.getStorageItem();
        StorageUsageItemViewHolder usageItemViewHolder = (StorageUsageItemViewHolder) holder;
        // A source without usage info is left untouched, so a recycled card keeps whatever it last
        // showed.
        if (storageUsageInfo != null) {
            if (storageUsageInfo.getTitleResId() != 0)
                usageItemViewHolder.tvStorageType.setText(context.getResources().getString(storageUsageInfo.getTitleResId()));
            // A null usage means the figures are still loading, so the bar, both values and the
            // slash are hidden while the spinner runs.
            if (storageUsageInfo.getUsage() == null) {
                usageItemViewHolder.storage_progressBar.setVisibility(View.INVISIBLE);
                usageItemViewHolder.tvAvailableSpace.setVisibility(View.INVISIBLE);
                usageItemViewHolder.tvTotalSpace.setVisibility(View.INVISIBLE);
                usageItemViewHolder.textviewslash.setVisibility(View.INVISIBLE);
                LoadingIndicator.getInstance().startLoading(usageItemViewHolder.imgLoading, (DrawerActivity) context);
            } else {
                LoadingIndicator.getInstance().stopLoading(usageItemViewHolder.imgLoading, (DrawerActivity) context);
                usageItemViewHolder.imgLoading.setVisibility(View.INVISIBLE);
                usageItemViewHolder.storage_progressBar.setVisibility(View.VISIBLE);
                usageItemViewHolder.tvAvailableSpace.setVisibility(View.VISIBLE);
                usageItemViewHolder.tvTotalSpace.setVisibility(View.VISIBLE);
                usageItemViewHolder.textviewslash.setVisibility(View.VISIBLE);
                usageItemViewHolder.tvAvailableSpace.setText(roundSpaceText(storageUsageInfo.getAvailableSpace()));
                usageItemViewHolder.tvTotalSpace.setText(roundSpaceText(storageUsageInfo.getTotalSpace()));
                // The holder sets the bar's maximum to 100, so the used percent serves directly as
                // progress and as its label; 42 shows as 42%.
                usageItemViewHolder.storage_progressBar.setProgressWithText(
                        storageUsageInfo.getUsedPercent(),
                        String.valueOf(storageUsageInfo.getUsedPercent()) + "%");
            }
        }
    }

    /**
     * Rounds a value-and-unit text to one decimal place: 12.34 GB becomes 123.4 after times ten,
     * rounds to 123, then 12.3 GB, and 5 GB becomes 5.0 GB. Text that does not split into exactly
     * two space-separated parts comes back unchanged. A first part that is not a number throws
     * NumberFormatException.
     */
    private String roundSpaceText(String spaceText) {
        double roundSpace;
        String[] splitSpace = spaceText.split(" ");
        if(splitSpace.length==2){
            roundSpace = Math.round(Double.valueOf(splitSpace[0]) * 10);
            roundSpace = (roundSpace / 10);
            spaceText = String.valueOf(roundSpace) + " " + splitSpace[1];
        }
        return spaceText;
    }

    @Override
    public int getItemCount() {
        return sources.size();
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

        StorageUsageItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            storage_progressBar.setMax(100);
        }

        @OnClick(R.id.widget_cv_item_storage_usage)
        void onClick() {
            // Reads the tapped source at its layout position; add-cloud entries and disabled
            // sources produce no callback.
            HomeFragment.StorageItem item = sources.get(getLayoutPosition());
            if (item.isAddCloudItem())
                return;

            if (!item.getStorageItem().isDisabled())
                listener.onSourceClicked(item.getStorageItem());
        }
    }

    class StorageCloudAddViewHolder extends RecyclerView.ViewHolder {

        StorageCloudAddViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.rl_cloud_add)
        void onClick() {
            // Opens the add-cloud screen only when the entry at this position is an add-cloud
            // item.
            if (sources.get(getLayoutPosition()).isAddCloudItem()) {
                Intent intent = new Intent(context, AddCloudStorageActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Receives the usage info of a tapped, enabled source card.
     */
    public interface SourceClickListener {
        void onSourceClicked(StorageUsageInfo item);
    }
}
