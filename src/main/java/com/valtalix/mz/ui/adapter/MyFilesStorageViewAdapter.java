/*
 * Renders each StorageItem as a row with its name string and icon resource. On a tap it reports
 * the row's position and that item's MemorySource to the OnItemClickListener given at
 * construction. The list is held by reference, so its current size decides both the item count and
 * which row counts as last.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.model.StorageItem;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;

/***
 *   List Adapter of storage items for "My Files"
 */
public class MyFilesStorageViewAdapter extends RecyclerView.Adapter<MyFilesStorageViewAdapter.MyFilesStorageViewHolder> {

    private List<StorageItem> storageItems;
    private Context context;
    private OnItemClickListener listener;

    public MyFilesStorageViewAdapter(Context context, List<StorageItem> storageItems, OnItemClickListener listener) {
        this.context = context;
        this.storageItems = storageItems;
        this.listener = listener;
    }

    @Override
    public MyFilesStorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyFilesStorageViewHolder mfsvHolder;
        // The row is inflated without a parent, so the layout params from its XML root are not
        // applied. The next step sets full width and a fixed height from
        // file_item_list_img_height.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_files_storage_view_item, null);
        view.setLayoutParams(
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.getResources()
                        .getDimensionPixelOffset(R.dimen.file_item_list_img_height)));
        mfsvHolder = new MyFilesStorageViewHolder(view);
        return mfsvHolder;
    }

    @Override
    public void onBindViewHolder(MyFilesStorageViewHolder holder, int position) {

        StorageItem storageItem = storageItems.get(position);
        holder.tvStorageItem.setText(context.getResources().getString(storageItem.getNameResId()));
        holder.imgStorageItem.setImageResource(storageItem.getIconResId());

        // Every row except the last shows a divider. With three items, rows 0 and 1 show it and
        // row 2 hides it.
        if(position != storageItems.size()-1)
        {
            holder.divider.setVisibility(View.VISIBLE);
        }
        else
            {
                holder.divider.setVisibility(View.INVISIBLE);
            }
    }

    @Override
    public int getItemCount() {
        return storageItems.size();
    }

    public class MyFilesStorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imgStorageType)
        ImageView imgStorageItem;

        @BindView(R.id.tvStorageType)
        TextViewCustomFont tvStorageItem;

        @BindView(R.id.divider)
        ImageView divider;

        public MyFilesStorageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION when the row is no longer tied to an item,
            // for example while a data change is pending. Such taps are ignored rather than used
            // to index the list.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(view, position, storageItems.get(position).getMemorySource());
        }
    }

    /**
     * Callback for storage row taps. view is the tapped row, and memorySource is taken from the
     * item at that position.
     */
    public interface OnItemClickListener{

        void onItemClick(View view, int position, MemorySource memorySource);
    }
}
