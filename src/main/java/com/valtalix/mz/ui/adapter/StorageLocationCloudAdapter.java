/*
 * Shows one row per cloud storage location, with its label and icon, and under it either a file
 * count when the location's root is mounted or a login prompt when it is not. Rows are bound from
 * the given StorageLocationItem list, while mount state and counts are read from the DataManager
 * singleton each time a row is bound, so they change on screen only once the row is rebound. A tap
 * on the row goes to onItemClick and a tap on the login text goes to onLoginClick, each with the
 * row's MemorySource.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.model.StorageLocationItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

public class StorageLocationCloudAdapter extends RecyclerView.Adapter<StorageLocationCloudAdapter.StorageLocationCloudItemViewHolder> {

    private List<StorageLocationItem> storageLocationCloudItems;
    private RecyclerViewClickListener viewClickListener;
    private Context mContext;
    /**
     * Holds only the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private StorageLocationCloudItemViewHolder mHolder;

    public interface RecyclerViewClickListener {
        void onItemClick(View view, int position, MemorySource memorySource);

        void onLoginClick(View view, int position, MemorySource memorySource);
    }


    public StorageLocationCloudAdapter(Context context, List<StorageLocationItem> storageLocationItems, RecyclerViewClickListener viewClickListener) {
        // Stable ids come from getItemId, which uses the MemorySource ordinal, so each
        // MemorySource should appear at most once in the list or two rows share an id.
        setHasStableIds(true);
        this.storageLocationCloudItems = storageLocationItems;
        this.mContext = context;
        this.viewClickListener = viewClickListener;
    }

    @Override
    public StorageLocationCloudItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.storage_location_cloud_item, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new StorageLocationCloudItemViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(StorageLocationCloudItemViewHolder holder, int position) {
        StorageLocationItem storageLocationItem = storageLocationCloudItems.get(position);
        holder.tvCloudStorageItem.setText(mContext.getResources().getText(storageLocationItem.getStringResId()));
        holder.imgCloudStorageItem.setImageResource(storageLocationItem.getImgResId());
        // Only the last row hides its separator, e.g. with three items position 2; INVISIBLE, not
        // GONE, keeps the separator's space.
        if (position == storageLocationCloudItems.size() - 1) {
            holder.viewSeparator.setVisibility(View.INVISIBLE);
        } else {
            holder.viewSeparator.setVisibility(View.VISIBLE);
        }
        DataManager dataManager = DataManager.getInstance();
        // The mounted check decides which of the login text and the file count is shown; exactly
        // one of the two is visible after binding.
        IFileMetadata mRoot = dataManager.getRootForMemorySource(storageLocationItem.getMemorySource());
        if (dataManager.isMounted(mRoot)) {
            holder.tvLogin.setVisibility(View.GONE);
            holder.tvTotalCount.setVisibility(View.VISIBLE);
            long mCount = dataManager.getMemorySourceFileCount(mRoot);
            String mText = mContext.getResources()
                    .getString(R.string.number_cloud_files, mCount);
            holder.tvTotalCount.setText(mText);

        } else {
            holder.tvLogin.setVisibility(View.VISIBLE);
            holder.tvTotalCount.setVisibility(View.GONE);
        }
    }


    @Override
    public long getItemId(int position) {
        // The enum ordinal is the id, e.g. the first declared MemorySource gives 0.
        return storageLocationCloudItems.get(position).getMemorySource().ordinal();
    }

    @Override
    public int getItemCount() {
        return storageLocationCloudItems.size();
    }

    public class StorageLocationCloudItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_cloud_item)
        TextViewCustomFont tvCloudStorageItem;

        @BindView(R.id.img_cloud_item)
        ImageView imgCloudStorageItem;

        @BindView(R.id.view_separator)
        View viewSeparator;

        @BindView(R.id.tv_login)
        TextViewCustomFont tvLogin;

        @BindView(R.id.tv_number_of_files)
        TextViewCustomFont tvTotalCount;


        public StorageLocationCloudItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is the target for onItemClick; ButterKnife.bind then fills the fields
            // above and wires the login text's @OnClick handler.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tv_login)
        public void onLoginClick(View view) {
            // The position is read at click time, so it follows any moves since binding, and the
            // source is looked up from the current list.
            viewClickListener.onLoginClick(view, getAdapterPosition(), storageLocationCloudItems.get(getAdapterPosition()).getMemorySource());
        }

        @Override
        public void onClick(View v) {
            viewClickListener.onItemClick(v, getAdapterPosition(), storageLocationCloudItems.get(getAdapterPosition()).getMemorySource());
        }
    }
}
