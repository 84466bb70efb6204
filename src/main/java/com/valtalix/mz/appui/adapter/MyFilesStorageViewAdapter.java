/*
 * Lists storage entries as rows with a title, an icon and a divider, in the order of the supplied
 * list. Taps go to a listener along with the row's view, its adapter position and its storage
 * location. Binding reads each StorageItem's resource ids, and the click handler reads the same
 * list to find the location. The last row hides its divider.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import storage.StorageItem;

import java.util.List;

import model.StorageLocation;

public class MyFilesStorageViewAdapter
        extends RecyclerView.Adapter<MyFilesStorageViewAdapter.MyFilesStorageViewHolder> {

    private Context context;
    private List<StorageItem> items;
    private OnStorageItemClickListener listener;

    public MyFilesStorageViewAdapter(Context context, List<StorageItem> items, OnStorageItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyFilesStorageViewHolder holder, int position) {
        StorageItem storageItemItem = items.get(position);
        holder.tvStorageItem.setText(context.getResources().getString(storageItemItem.getTitleRes()));
        holder.imgStorageItem.setImageResource(storageItemItem.getIconRes());
        // Only the final row hides its divider. INVISIBLE keeps the divider's space, so every row
        // keeps the same height. Both branches are set because holders are recycled; for example,
        // a row bound at the last position and later reused for row 0 must show its divider again.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MyFilesStorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the XML root's layout params are not applied.
        // Explicit ones are set instead: full width and a height taken from
        // file_item_list_img_height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_files_storage_view_item, null);
        ViewGroup.LayoutParams layoutParam = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.file_item_list_img_height));
        view.setLayoutParams(layoutParam);
        return new MyFilesStorageViewHolder(view);
    }

    public interface OnStorageItemClickListener {
        void onStorageItemClick(View view, int position, StorageLocation location);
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
            // The adapter position is read once, so the click and the item in items refer to the same row.
            int position = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the data has changed
            // without a new layout; the tap is then dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onStorageItemClick(
                    view, position, items.get(position).getLocation());
        }
    }
}
