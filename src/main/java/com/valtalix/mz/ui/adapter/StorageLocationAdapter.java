/*
 * Lists storage locations, each row showing how much space is used. A row with a memory source
 * sends one size request, if that source is mounted. The row with no memory source stands for the
 * cloud: while the network is up it requests every mounted cloud source and shows their summed
 * totals. Each request made through BusCallback.request returns a String key, which the two maps
 * tie to the text view waiting for it. onMessageEvent then matches each MemoryInformationEvent
 * from the default EventBus to that view. The adapter is registered on the bus from construction
 * and while the RecyclerView is attached to a window. Row clicks hand the row's memory source to
 * the listener.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.model.StorageLocationItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageLocationAdapter extends RecyclerView.Adapter<StorageLocationAdapter.StorageLocationItemViewHolder> {

    private Context mContext;
    private List<StorageLocationItem> storageLocationItems;
    private RecyclerViewClickListener viewClickListener;
    private StorageLocationItemViewHolder mHolder;
    /**
     * Pending local requests: request key to the count view that receives the answer; an entry is
     * removed once answered.
     */
    private LinkedHashMap<String, TextViewCustomFont> mOperationList = new LinkedHashMap<>();
    /**
     * Pending cloud requests; every entry points at the single cloud row's count view, and the
     * text is written only when the map empties.
     */
    private LinkedHashMap<String, TextViewCustomFont> mOperationCloudList = new LinkedHashMap<>();
    /**
     * Running cloud totals summed over every answered cloud source; they are reset each time the
     * cloud row is bound.
     */
    private long mCloudTotalSpace = 0;
    private long mCloudUsedSpace = 0;

    public StorageLocationAdapter(Context mContext, List<StorageLocationItem> storageLocationItems, RecyclerViewClickListener viewClickListener) {
        setHasStableIds(true);
        this.storageLocationItems = storageLocationItems;
        this.mContext = mContext;
        this.viewClickListener = viewClickListener;
        // Registers with the event bus while attached so size results arrive via
        // onMessageEvent.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Ties bus registration to the RecyclerView's window, so events stop while it is detached and
     * resume when it is attached again.
     */
    private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (!EventBus.getDefault().isRegistered(StorageLocationAdapter.this))
                EventBus.getDefault().register(StorageLocationAdapter.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (EventBus.getDefault().isRegistered(StorageLocationAdapter.this))
                EventBus.getDefault().unregister(StorageLocationAdapter.this);
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration also happens here, because the constructor's registration may have been
        // dropped by an earlier detach.
        recyclerView.addOnAttachStateChangeListener(mAttachListener);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The listener is removed as well, so a detached RecyclerView no longer re-registers this
        // adapter.
        recyclerView.removeOnAttachStateChangeListener(mAttachListener);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable only while the item list is not reordered.
        return position;
    }

    @Override
    public StorageLocationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so full-width layout params are set explicitly below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_location, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mHolder = new StorageLocationItemViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(StorageLocationItemViewHolder holder, int position) {

        // The recycled holder's view may still be mapped to requests from its previous binding.
        // Dropping those entries stops a late answer from writing another row's size into it.
        // values().remove drops one match, while removeAll drops all of them, because the cloud
        // row can map up to four requests to the same view.
        mOperationList.values().remove(holder.tvStorageItemCount);
        mOperationCloudList.values().removeAll(Collections.singleton(holder.tvStorageItemCount));
        StorageLocationItem storageLocationItem = storageLocationItems.get(position);
        holder.tvStorageItem.setText(mContext.getResources().getText(storageLocationItem.getStringResId()));
        holder.imgStorageItem.setImageResource(storageLocationItem.getImgResId());

        DataManager dataManager = DataManager.getInstance();
        MemorySource memorySource = storageLocationItem.getMemorySource();

        // A null memory source marks the combined cloud row.
        if (memorySource != null) {
            IFileMetadata rootMetadata = dataManager.getRootForMemorySource(storageLocationItem.getMemorySource());
            if (dataManager.isMounted(rootMetadata)) {
                holder.tvStorageItemCount.setText(mContext.getResources().getText(R.string.str_calculating));
                mOperationList.put(BusCallback.request(cb -> dataManager.getMemorySourceInformation(cb, storageLocationItem.getMemorySource())), holder.tvStorageItemCount);
            } else {
                holder.tvStorageItemCount.setText(mContext.getResources().getText(R.string.str_not_detected));
            }
        } else if (isNetworkAvailable()) {
            // Clears earlier cloud requests and totals, so a rebind does not add old answers to
            // the new sums.
            mOperationCloudList.clear();
            mCloudTotalSpace = 0;
            mCloudUsedSpace = 0;
            // Stays "not detected" when none of the four cloud sources is mounted.
            holder.tvStorageItemCount.setText(mContext.getResources().getText(R.string.str_not_detected));
            MemorySource[] cloudMemorySources = {MemorySource.BOX, MemorySource.DROPBOX, MemorySource.GOOGLEDRIVE, MemorySource.ONEDRIVE};

            for (MemorySource cloudMemorySource : cloudMemorySources) {
                IFileMetadata rootMetadata = dataManager.getRootForMemorySource(cloudMemorySource);
                if (dataManager.isMounted(rootMetadata)) {
                    holder.tvStorageItemCount.setText(mContext.getResources().getText(R.string.str_calculating));
                    mOperationCloudList.put(BusCallback.request(cb -> dataManager.getMemorySourceInformation(cb, cloudMemorySource)), holder.tvStorageItemCount);
                }
            }
        } else {
            holder.tvStorageItemCount.setText(mContext.getResources().getText(R.string.str_not_detected));
        }

    }

    @Override
    public int getItemCount() {
        return storageLocationItems.size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MemoryInformationEvent event) {
        // An id found in neither map is ignored, for example an answer whose row was rebound
        // meanwhile.
        if (mOperationList.containsKey(event.getId())) {
            TextViewCustomFont mTextViewCustomFont = mOperationList.get(event.getId());
            MemoryInformation memoryInformation = event.getMemoryInformation();
            String mUsedSpace = Formatter.formatFileSize(mContext, memoryInformation.getUsedSpace());
            String mFreeSpaceSize = Formatter.formatFileSize(mContext, (memoryInformation.getTotalSpace() - memoryInformation.getUsedSpace() >= 0) ? memoryInformation.getTotalSpace() - memoryInformation.getUsedSpace() : 0);
            String mTotalSpace = Formatter.formatFileSize(mContext, memoryInformation.getTotalSpace());
            // The formatted used and total sizes fill the str_used_of string.
            mTextViewCustomFont.setText(mContext.getResources().getString(R.string.str_used_of, mUsedSpace, mTotalSpace));
            // Removed so a repeated event with the same id changes nothing.
            mOperationList.remove(event.getId());
        } else if (mOperationCloudList.containsKey(event.getId())) {
            TextViewCustomFont mTextViewCustomFont = mOperationCloudList.get(event.getId());
            MemoryInformation memoryInformation = event.getMemoryInformation();
            // Example: Box at 10 GB total, 2 GB used, plus Dropbox at 2 GB total, 1 GB used. Once
            // both answer, the totals are 12 GB and 3 GB.
            mCloudTotalSpace += memoryInformation.getTotalSpace();
            mCloudUsedSpace += memoryInformation.getUsedSpace();
            mOperationCloudList.remove(event.getId());
            // The text is written only after the last pending cloud answer; if one never arrives,
            // the row keeps showing "calculating".
            if (mOperationCloudList.isEmpty()) {
                String mFreeSpaceSize = Formatter.formatFileSize(mContext, (mCloudTotalSpace - mCloudUsedSpace >= 0) ? mCloudTotalSpace - mCloudUsedSpace : 0);
                String mTotalSpace = Formatter.formatFileSize(mContext, mCloudTotalSpace);
                String mUsedSpace = Formatter.formatFileSize(mContext, mCloudUsedSpace);
                mTextViewCustomFont.setText(mContext.getResources().getString(R.string.str_used_of, mUsedSpace, mTotalSpace));
            }
        }
    }

    /**
     * Uses the application context; it returns true only when an active network exists and reports
     * itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) BaseApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface RecyclerViewClickListener {
        public void onItemClick(View v, int position, MemorySource selectedMemorySource);
    }

    public class StorageLocationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.img_storage_item)
        ImageView imgStorageItem;

        @BindView(R.id.tv_storage_item)
        TextViewCustomFont tvStorageItem;

        @BindView(R.id.tv_storage_item_count)
        TextViewCustomFont tvStorageItemCount;

        public StorageLocationItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A click during a layout change can have no adapter position; it is ignored, so the
            // list lookup cannot go out of range.
            if (position == RecyclerView.NO_POSITION)
                return;
            // For the cloud row the memory source passed on is null.
            viewClickListener.onItemClick(v, position, storageLocationItems.get(position).getMemorySource());
        }
    }
}
