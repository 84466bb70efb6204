/*
 * Shows groups of files (FileGroupItem) as rows, each with a name, a file count, a main thumbnail
 * from the group's first file and up to two blurred thumbnails from its second and third files.
 * setItems replaces the whole list and redraws it. Each row's ViewHolder reports taps to the
 * OnItemClickListener given to the constructor, reading the current item by layout position.
 * Images load through Picasso, and each bind first cancels any requests still pending on a
 * recycled holder, so late results for an old row do not land on the new one.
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
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.transform.BlurTransformation;
import com.valtalix.mz.ui.fragments.FileListFragment2;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotosRecyclerViewAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    /**
     * setItems assigns this reference directly. The click handlers in ViewHolder also index into
     * it, so it must match what the RecyclerView currently shows.
     */
    List<FileListFragment2.FileGroupItem> items;
    private Context context;

    public PhotosRecyclerViewAdapter(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * notifyDataSetChanged rebinds every visible row. Passing null empties the list, because
     * getItemCount reads null as zero.
     */
    public void setItems(List<FileListFragment2.FileGroupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemLongClick(FileMetaData file, int position);

        /**
         * position is the row's layout position at the moment of the tap.
         */
        void onItemClick(boolean isSelectMode, FileMetaData file, int fileCount, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        FileListFragment2.FileGroupItem file = items.get(position);
        try {
            int fileCount = file.getFileCount();
            holder.tvFileName.setText(file.getFile().getName());
            // The count is hidden only in select mode and only when the item marks its count as
            // not visible. In every other case fileCount is shown as text; a group of 12 files
            // shows "12".
            if ((file.isSelectMode() && !file.isCountVisible())) {
                holder.tvItemCount.setVisibility(View.GONE);
            } else {
                holder.tvItemCount.setVisibility(View.VISIBLE);
                holder.tvItemCount.setText(Integer.toString(fileCount));
            }

            // Resets the row to its placeholder state before loading. The loading drawable shows
            // and all three image views stay hidden until their own Picasso callback reports
            // success. Cancelling first stops an older callback from changing visibility on this
            // reused row.
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            Picasso.with(context).cancelRequest(holder.imgBlur1);
            Picasso.with(context).cancelRequest(holder.imgBlur2);
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgBlur1.setVisibility(View.INVISIBLE);
            holder.imgBlur2.setVisibility(View.INVISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
            holder.imgFileErrorDef.setImageResource(R.drawable.photos_loading);
            // With zero files nothing loads and the placeholder stays. Otherwise the first file
            // must have a size above zero for any load to start; if it is empty, the blurred
            // thumbnails are skipped as well.
            if (fileCount > 0) {
                FileMetaData fileMetaData = (FileMetaData) file.getFiles().get(0);
                if (fileMetaData.getSize() > 0) {

                    // The first file fills imgFile, cropped to the view's size, at HIGH priority
                    // so it is fetched ahead of the blurred backgrounds. All requests share one
                    // tag, so Picasso can pause or cancel them as a group.
                    Picasso.with(context).load(StorageManager.getInstance().getImageUri(fileMetaData))
                            .fit()
                            .centerCrop()
                            .priority(Picasso.Priority.HIGH)
                            .tag("MemoryZone")
                            .into(holder.imgFile, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                                    holder.imgFile.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                                    holder.imgFile.setVisibility(View.INVISIBLE);
                                }
                            });

                    // Index 2 feeds imgBlur1 and index 1 feeds imgBlur2, each guarded by the
                    // count. A group of 2 files loads only imgBlur2; a group of 3 or more loads
                    // both.
                    if (fileCount > 2) {

                        Picasso.with(context).load(StorageManager.getInstance().getImageUri((FileMetaData) file.getFiles().get(2))).transform(new BlurTransformation(context))
                                .fit().priority(Picasso.Priority.NORMAL).tag("MemoryZone").into(holder.imgBlur1, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.imgBlur1.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.imgBlur1.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                    if (fileCount > 1) {

                        Picasso.with(context).load(StorageManager.getInstance().getImageUri((FileMetaData) file.getFiles().get(1))).transform(new BlurTransformation(context))
                                .fit().priority(Picasso.Priority.NORMAL).tag("MemoryZone").into(holder.imgBlur2, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.imgBlur2.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.imgBlur2.setVisibility(View.INVISIBLE);
                            }
                        });

                    }
                } else
                    holder.imgFile.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Until setItems is first called, items is null and no rows show.
        return items != null ? items.size() : 0;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_photos_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    /**
     * Holds the row's views, bound by ButterKnife, and acts as the click and long-click listener
     * for the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.imgBlur1)
        ImageView imgBlur1;
        @BindView(R.id.imgBlur2)
        ImageView imgBlur2;
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @BindView(R.id.tvItemCount)
        TextViewCustomFont tvItemCount;

        public ViewHolder(View v) {
            super(v);
            // The listeners sit on the root row view, so a tap anywhere on the row reaches
            // onClick.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            ButterKnife.bind(this, v);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition is the position as currently drawn. It serves directly as the
            // index into items for the select mode, file and count passed to the listener.
            int pos = getLayoutPosition();
            boolean isSelectMode = items.get(pos).isSelectMode();
            FileMetaData file = items.get(pos).getFile();
            int fileCount = items.get(pos).getFileCount();
            listener.onItemClick(isSelectMode, file, fileCount, pos);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getLayoutPosition();
            FileMetaData file = items.get(pos).getFile();
            listener.onItemLongClick(file, pos);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

    }
}
